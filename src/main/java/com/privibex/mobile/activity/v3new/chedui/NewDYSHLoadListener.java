/*
 * Paging for the join-request list. It changes the host's pageIndex, then calls loadMembers.
 */
package com.privibex.mobile.activity.v3new.chedui;

import me.maxwin.view.XListView;

/** 入队申请列表：下拉重新加载第一页，上拉加载下一页 */
class NewDYSHLoadListener implements XListView.IXListViewListener {

	private NewDYSHActivity host;

	NewDYSHLoadListener(NewDYSHActivity host) {
		this.host = host;
	}

	@Override
	public void onRefresh() {
		host.pageIndex = 1;
		host.loadMembers();
	}

	/**
	 * Advances one page per load-more, e.g. 1 to 2, before loadMembers runs.
	 */
	@Override
	public void onLoadMore() {
		host.pageIndex++;
		host.loadMembers();
	}
}
