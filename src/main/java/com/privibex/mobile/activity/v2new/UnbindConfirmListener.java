/*
 * Sends the typed text as the password in an unlock order built for the host's imei, under code
 * 1007; the input is not checked here before sending.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.dialog.InputDialog;

/**
 * 设备设置：主人输入设备密码解绑
 */
class UnbindConfirmListener implements InputDialog.OnCustomDialogListener {
	private final DeviceSettingActivity host;

	UnbindConfirmListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void back(String str) {
		host.sendOrder(1007, Privibex_url.unLockUrl(host.imei, str)); // JBSB_CODE
	}
}
