/*
 * Click handler for the agree button on one friend-request row. It saves the row index on the
 * activity, then asks the adapter to accept the request.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.view.View;

/** 新骑友一行的“同意”：记下这一行，再同意这条申请 */
class AgreeClickListener implements View.OnClickListener {
	private final NewQiYouActivity.FriendRequestAdapter adapter;
	private final int position;
	private final String id;

	AgreeClickListener(NewQiYouActivity.FriendRequestAdapter adapter, int position, String id) {
		this.adapter = adapter;
		this.position = position;
		this.id = id;
	}

	/**
	 * Casting the context works only because the row was inflated with the activity as its
	 * context.
	 */
	@Override
	public void onClick(View v) {
		((NewQiYouActivity) v.getContext()).position = position;
		adapter.agreeFriend(id);
	}
}
