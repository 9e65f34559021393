/*
 * Any toggle of this switch, in either direction, only triggers the host's sendHostSetting; the
 * new isOn value is not passed along.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：主设备 / 从设备开关
 */
class HostSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	HostSwitchListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		host.sendHostSetting();
	}
}
