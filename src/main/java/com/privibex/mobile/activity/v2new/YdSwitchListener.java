/*
 * Relays every change of the remote-control switch to the device settings screen. On or off, it
 * calls host.saveDeviceName(), so the switch is saved together with the device name.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：远程控制开关，随设备名称一起保存
 */
class YdSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	YdSwitchListener(DeviceSettingActivity host) {
		this.host = host;
	}

	/**
	 * The isOn value is not passed on, so the host decides what to store.
	 */
	@Override
	public void onSwitchStateChange(boolean isOn) {
		host.saveDeviceName();
	}
}
