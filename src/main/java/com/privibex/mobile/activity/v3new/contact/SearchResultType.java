/*
 * Parse type for the search results, as a list of HashMap<String, String>.
 */
package com.privibex.mobile.activity.v3new.contact;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/** 搜索骑友结果的解析类型 */
class SearchResultType extends TypeReference<List<HashMap<String, String>>> {

	SearchResultType(AddNewQYActivity host) {
	}
}
