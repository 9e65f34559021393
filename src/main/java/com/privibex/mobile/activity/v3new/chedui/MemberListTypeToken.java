/*
 * fastjson target type for the applicants, as a list of string-to-string ArrayMaps.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 申请人列表的解析类型 */
class MemberListTypeToken extends TypeReference<List<ArrayMap<String, String>>> {

	MemberListTypeToken(NewDYSHActivity host) {
	}
}
