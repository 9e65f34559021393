/*
 * Confirm action for a long-pressed store. applyType "100" calls quitStore for the id; any other
 * value, including null, calls deleteStore.
 */
package com.privibex.mobile.activity.v5new;

import com.privibex.mobile.dialog.ConfirmDialog;

/** 长按确认后：申请中（type 100）的撤回申请，其余的删除车店 */
class DeleteClickListener implements ConfirmDialog.Action1 {
	private final BikeStoreListActiviey host;
	private final String applyType;
	private final String id;

	DeleteClickListener(BikeStoreListActiviey host, String applyType, String id) {
		this.host = host;
		this.applyType = applyType;
		this.id = id;
	}

	@Override
	public void onClick1() {
		if ("100".equals(applyType)) {
			host.quitStore(id);
		} else {
			host.deleteStore(id);
		}
	}
}
