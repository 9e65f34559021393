/*
 * Parse type for the team's activity list; the TypeReference subclass keeps List<ArrayMap<String,
 * String>> at runtime.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 车队活动列表的解析类型 */
class ActiveListTypeToken extends TypeReference<List<ArrayMap<String, String>>> {

	ActiveListTypeToken(GroupActiveListActivity host) {
	}
}
