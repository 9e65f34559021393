/*
 * Pull-to-refresh paging for the notice list. Refresh sets the host's pageIndex to 1, and
 * load-more adds one. After each change, loadList fetches that page, so the page number has to be
 * set before the call.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** 公告列表：下拉重新加载第一页，上拉加载下一页 */
class RefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private GongGaoActivity host;

	RefreshListener2(GongGaoActivity host) {
		this.host = host;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		host.pageIndex = 1;
		host.loadList();
	}

	/**
	 * Moving from page 2 to 3 fetches only page 3; how it joins the shown list is left to
	 * loadList.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		host.pageIndex++;
		host.loadList();
	}
}
