/*
 * Sends the host's power-save setting for its imei, with "1" when the switch turns on and "0" when
 * it turns off.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：省电模式开关
 */
class PowerSaveSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	PowerSaveSwitchListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		host.sendSdmsSetting(host.imei, isOn ? "1" : "0");
	}
}
