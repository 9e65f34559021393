/*
 * Pull-to-refresh handler that sets the host back to page 1 and reloads the list for the current
 * mode: mode 0 loads my stores, and any other mode loads nearby stores with an empty keyword.
 */
package com.privibex.mobile.activity.v5new;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** 下拉刷新：重新加载当前列表的第一页 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final BikeStoreListActiviey host;

	RefreshListener(BikeStoreListActiviey host) {
		this.host = host;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		host.pageIndex = 1;
		if (host.mode == 0) {
			host.loadMyStores();
		} else {
			host.loadStoreList("");
		}
	}
}
