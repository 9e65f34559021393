/*
 * Paging for the confirmed list. Pull-to-refresh goes to host.refreshData, and load-more goes to
 * host.loadData with the next page.
 */
package com.privibex.mobile.activity.v3new.active;

import me.maxwin.view.XListView;

/** 已确认列表：下拉重新加载第一页，上拉加载下一页 */
class SecondListListener implements XListView.IXListViewListener {

	private BaoMingChanKanActivity host;

	SecondListListener(BaoMingChanKanActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.refreshData();
	}

	/**
	 * Increments the pageIndex shared with the pending list, e.g. 1 to 2.
	 */
	@Override
	public void onLoadMore() {
		host.pageIndex++;
		host.loadData();
	}
}
