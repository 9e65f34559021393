/*
 * Takes the typed alarm number and acts only if the host's isValidPhone accepts it; it then stores
 * the number on the host and sends an S2 order under code 1006, while rejected input is dropped
 * without feedback.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.dialog.InputDialog;

/**
 * 设备设置：输入报警号码，校验后发 S2 指令
 */
class PhoneInputListener implements InputDialog.OnCustomDialogListener {
	private final DeviceSettingActivity host;
	private final int code;

	PhoneInputListener(DeviceSettingActivity host, int code) {
		this.host = host;
		this.code = code;
	}

	@Override
	public void back(String str) {
		if (host.isValidPhone(str)) {
			host.phone = str;
			host.sendOrder(1006, Privibex_url.s2OrderUrl(host.imei, "S2", str)); // PHONE_CODE1
		}
	}
}
