/*
 * fastjson target type for the pending members, as a list of string maps.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 待审核队员的解析类型 */
class MauserTypeReference extends TypeReference<List<ArrayMap<String, String>>> {

	MauserTypeReference(BikeGroupDetailActivity host) {
	}
}
