/*
 * Tab switch handler. It resets paging to page 1, sets mode 1 when the near tab is checked and 0
 * otherwise, and shows the search bar only in mode 1. It then disables the tabs, shows the loading
 * view and starts the matching request, using an empty keyword for nearby stores.
 */
package com.privibex.mobile.activity.v5new;

import android.view.View;
import android.widget.RadioGroup;

import com.valdelin.mobile.R;

/** 切换“我的车店 / 附近车店”：从第一页重新加载；只有附近车店可以搜索 */
class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
	private final BikeStoreListActiviey host;

	CheckedChangeListener(BikeStoreListActiviey host) {
		this.host = host;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		host.pageIndex = 1;
		host.mode = checkedId == R.id.rd_near ? 1 : 0;
		host.searchLayout.setVisibility(host.mode == 0 ? View.GONE : View.VISIBLE);
		// 回复到了再放开（见 doSuccessResult / dismissDialog）
		host.tabGroup.setEnabled(false);
		host.loadingLayout.setVisibility(View.VISIBLE);
		if (host.mode == 0) {
			host.loadMyStores();
		} else {
			host.loadStoreList("");
		}
	}
}
