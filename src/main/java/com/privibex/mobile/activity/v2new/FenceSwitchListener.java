/*
 * On any toggle, whatever isOn is, asks the host activity to send its fence radius setting; the
 * new switch state is not passed along.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：电子围栏开关，连同围栏半径发出
 */
class FenceSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	FenceSwitchListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		host.sendRadiusSetting();
	}
}
