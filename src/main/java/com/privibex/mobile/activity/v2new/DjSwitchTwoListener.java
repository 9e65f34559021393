/*
 * On any toggle, whatever isOn is, stores code 1004 in the host's shared requestCode field, which
 * DjSwitchOneListener also writes, then has the host send the DJ setting.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：短信报警开关，和电话开关一起发 DJ 指令
 */
class DjSwitchTwoListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	DjSwitchTwoListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		host.requestCode = 1004; // DJTWO_CODE
		host.sendDjSetting();
	}
}
