/*
 * Shows the team chat's unread count on a badge; with no unread messages the badge is hidden.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.view.View;

import io.rong.imkit.RongIM;

/** 车队群聊未读数显示在红点上 */
class UnreadCountListener implements RongIM.OnReceiveUnreadCountChangedListener {

	private BikeGroupDetailActivity host;

	UnreadCountListener(BikeGroupDetailActivity host) {
		this.host = host;
	}

	/**
	 * At count 0 the badge is hidden but its text is still set to "0".
	 */
	@Override
	public void onMessageIncreased(int count) {
		host.tvRed.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		host.tvRed.setText(String.valueOf(count));
	}
}
