package com.privibex.mobile.activity.v3new.active;

import android.support.v4.c.a;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 待确认报名人的解析类型 */
class FirstListTypeRef extends TypeReference<List<a<String, String>>> {

	FirstListTypeRef(BaoMingChanKanActivity host) {
	}
}
