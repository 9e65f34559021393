/*
 * Click handler for the delete button revealed by swiping a friend-request row. It closes the
 * swipe, stores the row index on the activity, and hands the request id and its status to the
 * adapter.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;

/** 新骑友一行左滑出的“删除”：收起这一行，记下它，再删除这条申请 */
class DeleteClickListener implements View.OnClickListener {
	private final NewQiYouActivity.FriendRequestAdapter adapter;
	private final SwipeLayout swipeLayout;
	private final int position;
	private final String id;
	private final String status;

	DeleteClickListener(NewQiYouActivity.FriendRequestAdapter adapter, SwipeLayout swipeLayout, int position, String id,
			String status) {
		this.adapter = adapter;
		this.swipeLayout = swipeLayout;
		this.position = position;
		this.id = id;
		this.status = status;
	}

	/**
	 * toggle() is called only when the layout is open; calling it on a closed row would slide the
	 * row open instead.
	 */
	@Override
	public void onClick(View v) {
		if (swipeLayout != null && swipeLayout.isOpen()) {
			swipeLayout.toggle();
		}
		((NewQiYouActivity) v.getContext()).position = position;
		adapter.deleteFriend(id, status);
	}
}
