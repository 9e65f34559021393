/*
 * Copies the label of the radius picked in a spinner into the host screen's radius text field
 * whenever a selection is made.
 */
package com.privibex.mobile.activity.v2new;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.valdelin.mobile.R;

/**
 * 设备设置：选常用围栏半径填入半径输入框（第 0 项“自定义”不改）
 */
class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
	/**
	 * Screen whose radius field is looked up again on each selection.
	 */
	private final DeviceSettingActivity host;

	SpinnerItemListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The item's toString text is written as it stands and replaces whatever the rider typed.
		if (position > 0) {
			((TextView) host.findViewById(R.id.tv_bjfw)).setText(parent.getItemAtPosition(position).toString());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
