/*
 * Main-thread receiver for ParseRunnable results. It adds the rows to the my-store or nearby list
 * chosen by what, then calls onLoadComplete.
 */
package com.privibex.mobile.activity.v5new;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;

/** 主线程里换上解析好的列表：1001 我的车店，其余为城市车店；第一页先清空 */
class StoreHandler extends Handler {
	private final BikeStoreListActiviey host;

	StoreHandler(BikeStoreListActiviey host) {
		this.host = host;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		List<HashMap<String, String>> list = msg.what == 1001 ? host.storeList : host.nearbyList;
		// pageIndex is read when the message arrives, so page 1 replaces the list and later pages
		// add to it.
		if (host.pageIndex == 1) {
			list.clear();
		}
		list.addAll((List<HashMap<String, String>>) msg.obj);
		host.onLoadComplete();
	}
}
