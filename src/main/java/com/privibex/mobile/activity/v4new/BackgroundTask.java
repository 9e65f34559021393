/*
 * Runnable that, when run, resets the main screen's stored state: it checks one saved flag and one
 * running service, then calls the matching host cleanup.
 */
package com.privibex.mobile.activity.v4new;

import com.privibex.mobile.util.ActivityUtils;

/**
 * 主界面启动时在后台线程里整理上次留下的状态：未登录就清掉登录数据，没有骑行服务在跑就复位骑行状态
 */
class BackgroundTask implements Runnable {
	private final MainActivityforv1 host;

	BackgroundTask(MainActivityforv1 host) {
		this.host = host;
	}

	@Override
	public void run() {
		// Reads the private preferences file "is_nologin". If the flag is false or was never
		// written, the login data is cleared.
		if (!host.getSharedPreferences("is_nologin", 0).getBoolean("is_nologin", false)) {
			host.clearLoginInfo();
		}
		// The service is matched by its class name as a string, so renaming GpsService would make
		// this check always fail and reset the sport state every time.
		if (!ActivityUtils.isServiceRunning(host, "com.privibex.mobile.service.GpsService")) {
			host.resetSportState();
		}
	}
}
