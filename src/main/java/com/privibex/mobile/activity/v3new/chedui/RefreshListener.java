/*
 * Paging for the member list. It resets or advances the host's pageIndex, then reloads the list.
 */
package com.privibex.mobile.activity.v3new.chedui;

import me.maxwin.view.XListView;

/** 队员列表：下拉重新加载第一页，上拉加载下一页 */
class RefreshListener implements XListView.IXListViewListener {

	private DYSHActivity host;

	RefreshListener(DYSHActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.pageIndex = 1;
		host.loadList();
	}

	/**
	 * Each load-more adds one to pageIndex and then calls loadList.
	 */
	@Override
	public void onLoadMore() {
		host.pageIndex++;
		host.loadList();
	}
}
