/*
 * Lets fastjson keep List<ArrayMap<String, String>> when parsing team members.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 车队队员的解析类型 */
class MuserTypeReference extends TypeReference<List<ArrayMap<String, String>>> {

	MuserTypeReference(BikeGroupDetailActivity host) {
	}
}
