/*
 * Target type for the notice list, as List<HashMap<String, String>>.
 */
package com.privibex.mobile.activity.v3new.chedui;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/** 公告列表的解析类型 */
class MemberTypeReference extends TypeReference<List<HashMap<String, String>>> {

	MemberTypeReference(GongGaoActivity host) {
	}
}
