/*
 * Takes the fence name typed into the input dialog, stores it on the host as fenceName and submits
 * it. Mode 1 calls the add request and every other mode calls the edit request, both for this
 * address with an empty third argument.
 */
package com.privibex.mobile.activity.v4new;

import com.privibex.mobile.dialog.InputDialog;

/**
 * 电子围栏：输入围栏名称后保存（新建或修改 address 这个 id 的围栏）
 */
class SaveNameListener implements InputDialog.OnCustomDialogListener {
	private final AS1WLSettingActivity host;
	private final String address;

	SaveNameListener(AS1WLSettingActivity host, String address) {
		this.host = host;
		this.address = address;
	}

	@Override
	public void back(String str) {
		host.fenceName = str;
		if (host.mode == 1) {
			host.submitAddFence(str, address, "");
		} else {
			host.submitEditFence(str, address, "");
		}
	}
}
