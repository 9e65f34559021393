/*
 * Runnable that closes the sign-up list's pull-to-refresh header.
 */
package com.privibex.mobile.activity.v3new.active;

/** 收起报名列表的刷新头 */
class StopRefreshTask implements Runnable {

	private BaoMingListActivity host;

	StopRefreshTask(BaoMingListActivity host) {
		this.host = host;
	}

	@Override
	public void run() {
		host.listView.onRefreshComplete();
	}
}
