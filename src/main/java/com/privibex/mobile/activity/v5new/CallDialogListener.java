/*
 * Confirm action for the store call dialog. It dials the host's telNumber as it is at the moment
 * of the click, not when the listener was built.
 */
package com.privibex.mobile.activity.v5new;

import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.util.PublicUtil;

/** 确认拨打车店电话 */
class CallDialogListener implements ConfirmDialog.Action1 {
	private final BikeStoreDetailActivity host;

	CallDialogListener(BikeStoreDetailActivity host) {
		this.host = host;
	}

	@Override
	public void onClick1() {
		PublicUtil.callTel(host, host.telNumber);
	}
}
