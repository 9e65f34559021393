/*
 * fastjson type for the friend-request list, with each entry a HashMap<String, String>.
 */
package com.privibex.mobile.activity.v3new.contact;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;

/** 好友申请列表的解析类型 */
class FriendRequestTypeReference extends TypeReference<List<HashMap<String, String>>> {

	FriendRequestTypeReference(NewQiYouActivity host) {
	}
}
