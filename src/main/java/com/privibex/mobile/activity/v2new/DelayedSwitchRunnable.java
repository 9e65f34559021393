/*
 * When run, sets a ShSwitchView to a fixed on/off state with animation, unless the host settings
 * screen is finishing, so it can be posted with a delay to move a switch back.
 */
package com.privibex.mobile.activity.v2new;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：把开关拨到给定状态（设置失败后延时拨回）
 */
class DelayedSwitchRunnable implements Runnable {
	private final DeviceSettingActivity host;
	private final ShSwitchView targetSwitch;
	private final boolean status;

	DelayedSwitchRunnable(DeviceSettingActivity host, ShSwitchView targetSwitch, boolean status) {
		this.host = host;
		this.targetSwitch = targetSwitch;
		this.status = status;
	}

	@Override
	public void run() {
		// Skips the change once the host is finishing, since its views are on their way out.
		if (!host.isFinishing()) {
			targetSwitch.setOn(status, true);
		}
	}
}
