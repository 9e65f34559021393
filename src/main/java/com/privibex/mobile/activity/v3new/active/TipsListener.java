/*
 * Fills the search box's dropdown with the names from an AMap input-tips query. Each result builds
 * a new adapter, which replaces the earlier candidates.
 */
package com.privibex.mobile.activity.v3new.active;

import android.widget.ArrayAdapter;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

/** 输入提示作为搜索框的下拉候选 */
class TipsListener implements Inputtips.InputtipsListener {

	private SelectActiveMapPointActivity host;

	TipsListener(SelectActiveMapPointActivity host) {
		this.host = host;
	}

	@Override
	public void onGetInputtips(List<Tip> tips, int rCode) {
		// Failed queries are ignored, and so are results that arrive after the activity has
		// started finishing.
		if (rCode != 0 || host.isFinishing()) {
			return;
		}
		List<String> names = new ArrayList<String>();
		for (Tip tip : tips) {
			names.add(tip.getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(host, android.R.layout.simple_dropdown_item_1line, names);
		host.searchInput.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
