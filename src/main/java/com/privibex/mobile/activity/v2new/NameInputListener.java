/*
 * Takes the text typed in the input dialog, stores it on the host's name field, then passes the
 * same string to modifyDeviceName.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.dialog.InputDialog;

/**
 * 设备设置：输入新的设备名称后提交
 */
class NameInputListener implements InputDialog.OnCustomDialogListener {
	private final DeviceSettingActivity host;

	NameInputListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void back(String str) {
		// 成功后页面显示 host.name
		host.name = str;
		host.modifyDeviceName(str);
	}
}
