/*
 * Runnable that hides the info window of the host's currently selected fence marker, and does
 * nothing when no marker is selected.
 */
package com.privibex.mobile.activity.v4new;

/**
 * 电子围栏：编辑时点了标记，稍后收起正在编辑的围栏标记上弹出的信息窗
 */
class RestoreMarkerTask implements Runnable {
	private final AS1WLSettingActivity host;

	RestoreMarkerTask(AS1WLSettingActivity host) {
		this.host = host;
	}

	@Override
	public void run() {
		if (host.selectedMarker != null) {
			host.selectedMarker.hideInfoWindow();
		}
	}
}
