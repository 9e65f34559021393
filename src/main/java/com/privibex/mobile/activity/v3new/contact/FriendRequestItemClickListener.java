/*
 * Opens the requester's profile when a friend-request row is clicked.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/** 点一条好友申请：打开申请人的资料 */
class FriendRequestItemClickListener implements AdapterView.OnItemClickListener {
	private final NewQiYouActivity host;

	FriendRequestItemClickListener(NewQiYouActivity host) {
		this.host = host;
	}

	/**
	 * getItemAtPosition takes list headers into account. A header row or null item fails the
	 * instanceof check, so nothing happens.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof HashMap) {
			Intent intent = new Intent(host, PersonalDetailActivity.class);
			// The requester id is read from the "uid" key. Unlike PersonItemClickListener, no
			// "type" extra is sent.
			intent.putExtra("fuid", ((HashMap<String, String>) item).get("uid"));
			host.startActivity(intent);
		}
	}
}
