/*
 * Only when the user confirms does it send an order under code 1002, whose address
 * deleteEmpowerURL builds from the "eid" extra of the host's launching intent; declining does
 * nothing.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.dialog.ConfirmDialog;

/**
 * 设备设置：被授权的用户确认后删除这条授权（授权 id 由设备列表以 eid 传入）
 */
class UnbindWarningListener implements ConfirmDialog.ConfirmCallback {
	private final DeviceSettingActivity host;

	UnbindWarningListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void back(boolean confirmed) {
		if (confirmed) {
			host.sendOrder(1002, Privibex_url.deleteEmpowerURL(host.getIntent().getStringExtra("eid"))); // UNBIND_CODE
		}
	}
}
