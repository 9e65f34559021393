/*
 * Switching on does nothing; switching off posts a DelayedSwitchRunnable for host.switchPush with
 * true, to run 500 ms later on the calling thread's looper.
 */
package com.privibex.mobile.activity.v2new;

import android.os.Handler;

import com.privibex.mobile.myview.ShSwitchView;

/**
 * 设备设置：消息推送开关固定为开，关掉后自动拨回
 */
class PushSwitchListener implements ShSwitchView.OnSwitchStateChangeListener {
	private final DeviceSettingActivity host;

	PushSwitchListener(DeviceSettingActivity host) {
		this.host = host;
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		if (!isOn) {
			new Handler().postDelayed(new DelayedSwitchRunnable(host, host.switchPush, true), 500);
		}
	}
}
