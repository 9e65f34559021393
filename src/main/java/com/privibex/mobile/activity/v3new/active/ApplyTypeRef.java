/*
 * Subclassing fastjson's TypeReference keeps the generic type List<HashMap<String, String>>
 * available when parsing the sign-up list.
 */
package com.privibex.mobile.activity.v3new.active;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/** 报名列表的解析类型 */
class ApplyTypeRef extends TypeReference<List<HashMap<String, String>>> {

	ApplyTypeRef(BaoMingListActivity host) {
	}
}
