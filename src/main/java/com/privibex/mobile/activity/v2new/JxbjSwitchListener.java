/*
 * Any toggle of this switch, in either direction, triggers the host's sendJxbjSetting; the new
 * isOn value is not passed to it.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：精下报警开关
 */
class JxbjSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	JxbjSwitchListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		host.sendJxbjSetting();
	}
}
