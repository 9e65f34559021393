/*
 * Pull-to-refresh paging for the team activity list. Both directions change the host's pageIndex
 * and then call loadActives, which loads that page.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** 车队活动列表：下拉重新加载第一页，上拉加载下一页 */
class GroupActiveRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private GroupActiveListActivity host;

	GroupActiveRefreshListener(GroupActiveListActivity host) {
		this.host = host;
	}

	/**
	 * Reset to 1 before loading, so a refresh always starts again from the first page.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		host.pageIndex = 1;
		host.loadActives();
	}

	/**
	 * Next page, e.g. 3 after 2.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		host.pageIndex++;
		host.loadActives();
	}
}
