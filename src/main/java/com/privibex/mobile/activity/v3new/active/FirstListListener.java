/*
 * Paging for the pending list through XListView callbacks. It changes the host's shared pageIndex
 * and then calls loadMoreData.
 */
package com.privibex.mobile.activity.v3new.active;

import me.maxwin.view.XListView;

/** 待确认列表：下拉重新加载第一页，上拉加载下一页 */
class FirstListListener implements XListView.IXListViewListener {

	private BaoMingChanKanActivity host;

	FirstListListener(BaoMingChanKanActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.pageIndex = 1;
		host.loadMoreData();
	}

	/**
	 * Each load-more increments pageIndex by one before fetching, e.g. 1 to 2.
	 */
	@Override
	public void onLoadMore() {
		host.pageIndex++;
		host.loadMoreData();
	}
}
