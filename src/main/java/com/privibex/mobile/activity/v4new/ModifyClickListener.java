/*
 * Handles the modify action in a fence's info window. It hides the window, puts the host into edit
 * mode 2 with this marker and its position as the current selection, removes the saved circle for
 * this id and presets the radius bar from it, then shows the radius controls and opens the drawer.
 */
package com.privibex.mobile.activity.v4new;

import android.view.View;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

/**
 * 电子围栏：信息窗的“修改”，进入编辑模式，移动中心、改半径和名称
 */
class ModifyClickListener implements View.OnClickListener {
	private final AS1WLSettingActivity host;
	private final Marker marker;
	private final String id;
	private final String state;

	ModifyClickListener(AS1WLSettingActivity host, Marker marker, String id, String state) {
		this.host = host;
		this.marker = marker;
		this.id = id;
		this.state = state;
	}

	@Override
	public void onClick(View v) {
		marker.hideInfoWindow();
		host.mode = 2;
		host.selectedMarker = marker;
		host.currentLatLng = marker.getPosition();
		host.radiusCircle = null;
		// 原来的圈先拿掉，拖动半径时画新的预览圈；取消时按保存的圈重画
		Circle circle = host.circles.get(id);
		// The bar is preset only when a saved circle exists; for example, a 300 m circle gives
		// progress 250.
		if (circle != null) {
			circle.remove();
			// 半径 = 进度 + 50
			host.radiusSeekBar.setProgress((int) circle.getRadius() - 50);
		}
		host.progressLayout.setVisibility(View.VISIBLE);
		host.openDrawer();
	}
}
