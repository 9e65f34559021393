/*
 * Target type for fastjson when it reads the cached list back into NoticeBean objects.
 */
package com.privibex.mobile.activity.v3new.active;

import com.alibaba.fastjson.TypeReference;
import com.privibex.mobile.bean.NoticeBean;

import java.util.List;

/** 缓存的消息列表的解析类型 */
class NoticeTypeRef extends TypeReference<List<NoticeBean>> {

	NoticeTypeRef(ActiveNoticeActivity host) {
	}
}
