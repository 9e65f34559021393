/*
 * Keeps List<ArrayMap<String, String>> as the target type when fastjson parses the pending
 * sign-ups.
 */
package com.privibex.mobile.activity.v3new.active;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 待确认报名人的解析类型 */
class FirstListTypeRef extends TypeReference<List<ArrayMap<String, String>>> {

	FirstListTypeRef(BaoMingChanKanActivity host) {
	}
}
