/*
 * Opens the profile of a clicked search result.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/** 点搜索到的骑友：打开他的资料 */
class SearchResultItemClickListener implements AdapterView.OnItemClickListener {
	private final AddNewQYActivity host;

	SearchResultItemClickListener(AddNewQYActivity host) {
		this.host = host;
	}

	/**
	 * Header rows and null items are not HashMaps, so the instanceof check skips them.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof HashMap) {
			Intent intent = new Intent(host, PersonalDetailActivity.class);
			// Search results carry the user's id under "id", unlike friend requests, which use
			// "uid".
			intent.putExtra("fuid", ((HashMap<String, String>) item).get("id"));
			host.startActivity(intent);
		}
	}
}
