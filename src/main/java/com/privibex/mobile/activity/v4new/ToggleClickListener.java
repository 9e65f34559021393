/*
 * Info-window handler for arming and disarming a fence. The marker and its stored circle become
 * the host's current selection before either branch runs. State "0" switches to mode 3, relabels
 * the save button, hides the radius controls and opens the drawer; any other state triggers the
 * host's save button click at once.
 */
package com.privibex.mobile.activity.v4new;

import android.view.View;

import com.amap.api.maps.model.Marker;
import com.valdelin.mobile.R;

/**
 * 电子围栏：信息窗的“设防 / 撤防”。撤防直接提交；设防先在抽屉里选进入 / 离开报警再保存
 */
class ToggleClickListener implements View.OnClickListener {
	private final AS1WLSettingActivity host;
	private final Marker marker;
	private final String id;
	private final String state;

	ToggleClickListener(AS1WLSettingActivity host, Marker marker, String id, String state) {
		this.host = host;
		this.marker = marker;
		this.id = id;
		this.state = state;
	}

	@Override
	public void onClick(View v) {
		marker.hideInfoWindow();
		host.selectedMarker = marker;
		host.radiusCircle = host.circles.get(id);
		if ("0".equals(state)) {
			host.mode = 3;
			host.saveButton.setText(R.string.btn_text_sf);
			host.progressLayout.setVisibility(View.GONE);
			host.openDrawer();
		} else {
			// 列表模式下保存即撤防
			host.saveButton.performClick();
		}
	}
}
