/*
 * Fills the fence screen's search box with AMap input-tip names. Each result is shown through a
 * new ArrayAdapter.
 */
package com.privibex.mobile.activity.v4new;

import android.widget.ArrayAdapter;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子围栏：搜索框的输入提示
 */
class InputTipsListener implements Inputtips.InputtipsListener {
	private final AS1WLSettingActivity host;

	InputTipsListener(AS1WLSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onGetInputtips(List<Tip> tips, int rCode) {
		// Both a failed query and a null list leave the current suggestions in place.
		if (rCode != 0 || tips == null) {
			return;
		}
		List<String> names = new ArrayList<String>();
		for (Tip tip : tips) {
			names.add(tip.getName());
		}
		host.searchInput.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_dropdown_item_1line, names));
	}
}
