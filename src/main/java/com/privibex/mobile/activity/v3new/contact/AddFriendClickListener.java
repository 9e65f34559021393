/*
 * Click handler for the add button on one search result row. It records the row's position on the
 * activity, then sends the friend request through the adapter.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.view.View;

/** 搜索结果一行的“添加”：记下这一行，再发好友申请 */
class AddFriendClickListener implements View.OnClickListener {
	private final AddNewQYActivity.SearchResultAdapter adapter;
	private final int position;
	private final String id;

	AddFriendClickListener(AddNewQYActivity.SearchResultAdapter adapter, int position, String id) {
		this.adapter = adapter;
		this.position = position;
		this.id = id;
	}

	/**
	 * The position is written before addFriend runs, so anything that reads
	 * AddNewQYActivity.position afterwards sees this row.
	 */
	@Override
	public void onClick(View v) {
		// 行由页面自己 inflate，v 的 context 就是页面
		((AddNewQYActivity) v.getContext()).position = position;
		adapter.addFriend(id);
	}
}
