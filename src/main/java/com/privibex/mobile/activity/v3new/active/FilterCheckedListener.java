/*
 * Switches between the pending and confirmed sign-up lists. Only one ListView is visible at a
 * time. Because both lists share the host's pageIndex, every switch resets it to 1 before loading.
 */
package com.privibex.mobile.activity.v3new.active;

import android.view.View;
import android.widget.RadioGroup;

import com.valdelin.mobile.R;

/** 已确认 / 待确认切换：显示对应列表并重新加载第一页 */
class FilterCheckedListener implements RadioGroup.OnCheckedChangeListener {

	private BaoMingChanKanActivity host;

	FilterCheckedListener(BaoMingChanKanActivity host) {
		this.host = host;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The pending button shows listView; any other checked id shows secondListView.
		boolean pending = checkedId == R.id.rb_bm_pending;
		host.listView.setVisibility(pending ? View.VISIBLE : View.GONE);
		host.secondListView.setVisibility(pending ? View.GONE : View.VISIBLE);
		// Resetting pageIndex is needed because the other list may have paged forward; without it
		// the switched list would start at that later page.
		host.pageIndex = 1;
		if (pending) {
			host.loadMoreData();
		} else {
			host.loadData();
		}
	}
}
