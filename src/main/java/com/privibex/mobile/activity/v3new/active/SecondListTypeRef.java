package com.privibex.mobile.activity.v3new.active;

import android.support.v4.c.a;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/** 已确认报名人的解析类型 */
class SecondListTypeRef extends TypeReference<List<a<String, String>>> {

	SecondListTypeRef(BaoMingChanKanActivity host) {
	}
}
