/*
 * Pull-to-refresh handler for the sign-up list. It changes the host's shared pageIndex, asks the
 * host to load that page, then schedules the refresh header to close.
 */
package com.privibex.mobile.activity.v3new.active;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** 报名列表：下拉重新加载第一页，上拉加载下一页；一秒后收起刷新头 */
class ApplyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private BaoMingListActivity host;

	ApplyRefreshListener(BaoMingListActivity host) {
		this.host = host;
	}

	/**
	 * pageIndex is set before loadData, since loadData uses whatever page number is current.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		host.pageIndex = 1;
		host.loadData();
		host.stopRefreshLater();
	}

	/**
	 * Moves on by one page each pull, e.g. from 2 to 3, and loads that page.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		host.pageIndex++;
		host.loadData();
		host.stopRefreshLater();
	}
}
