/*
 * Parse type for the confirmed sign-ups, kept at runtime by TypeReference.
 */
package com.privibex.mobile.activity.v3new.active;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 已确认报名人的解析类型 */
class SecondListTypeRef extends TypeReference<List<ArrayMap<String, String>>> {

	SecondListTypeRef(BaoMingChanKanActivity host) {
	}
}
