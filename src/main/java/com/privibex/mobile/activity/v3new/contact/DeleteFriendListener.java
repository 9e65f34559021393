/*
 * Removes the friend shown on the profile screen once the user confirms.
 */
package com.privibex.mobile.activity.v3new.contact;

import com.privibex.mobile.dialog.ConfirmDialog;

/** 确认删除好友 */
class DeleteFriendListener implements ConfirmDialog.Action1 {
	private final PersonalDetailActivity host;

	DeleteFriendListener(PersonalDetailActivity host) {
		this.host = host;
	}

	/**
	 * Called only on the dialog's confirm action.
	 */
	@Override
	public void onClick1() {
		host.deleteFriend();
	}
}
