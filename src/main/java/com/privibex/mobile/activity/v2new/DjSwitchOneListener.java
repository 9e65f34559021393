/*
 * On any toggle, whatever isOn is, stores code 1003 in the host's shared requestCode field and
 * then has the host send the DJ setting.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：电话报警开关，和短信开关一起发 DJ 指令
 */
class DjSwitchOneListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	DjSwitchOneListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		// Must be written before the send call, because DjSwitchTwoListener writes 1004 to this
		// same field.
		host.requestCode = 1003; // DJONE_CODE
		host.sendDjSetting();
	}
}
