/*
 * Deletes one notice when the user confirms the dialog. The notice id is captured when the dialog
 * is set up.
 */
package com.privibex.mobile.activity.v3new.chedui;

import com.privibex.mobile.dialog.ConfirmDialog;

/** 确认删除公告 */
class DeleteConfirmListener implements ConfirmDialog.Action1 {

	private GongGaoActivity host;
	private String id;

	DeleteConfirmListener(GongGaoActivity host, String id) {
		this.host = host;
		this.id = id;
	}

	/**
	 * Runs only on the dialog's confirm action and passes the stored id to the host.
	 */
	@Override
	public void onClick1() {
		host.deleteNotice(id);
	}
}
