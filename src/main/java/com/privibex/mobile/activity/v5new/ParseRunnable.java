/*
 * Background task that turns the motorcades array of a store-list response into a list of string
 * maps and posts it to the host's handler. The request type captured when the task is built
 * becomes the message's what, and StoreHandler uses it on the main thread to choose the list that
 * receives the rows.
 */
package com.privibex.mobile.activity.v5new;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** 子线程里把 {success, motorcades} 解析成列表，交给 StoreHandler（what 为请求类型） */
class ParseRunnable implements Runnable {
	private final BikeStoreListActiviey host;
	private final JSONObject data;
	private final int requestType;

	ParseRunnable(BikeStoreListActiviey host, JSONObject data) {
		this.host = host;
		this.data = data;
		// The request type is captured here and not in run(), so a later request that changes
		// host.requestType does not relabel this result.
		this.requestType = host.requestType;
	}

	@Override
	public void run() {
		List<HashMap<String, String>> stores = new ArrayList<HashMap<String, String>>();
		JSONArray array = data.optJSONArray("motorcades");
		// With no array, an empty list is still posted.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			HashMap<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = item.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, item.optString(key));
			}
			stores.add(map);
		}
		host.handler.sendMessage(host.handler.obtainMessage(requestType, stores));
	}
}
