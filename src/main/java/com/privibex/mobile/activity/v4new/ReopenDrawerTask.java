/*
 * Runnable that checks the fence drawer after a delay and opens it if the host is in any non-zero
 * mode and the drawer is still closed. In mode 0 it leaves the drawer as it is.
 */
package com.privibex.mobile.activity.v4new;

import android.widget.SlidingDrawer;

import com.valdelin.mobile.R;

/**
 * 电子围栏：抽屉刚显示时的展开动画可能没跑完，稍后确认它是打开的
 */
class ReopenDrawerTask implements Runnable {
	private final AS1WLSettingActivity host;

	ReopenDrawerTask(AS1WLSettingActivity host) {
		this.host = host;
	}

	@Override
	public void run() {
		SlidingDrawer drawer = (SlidingDrawer) host.findViewById(R.id.slidingDrawer);
		if (host.mode != 0 && !drawer.isOpened()) {
			drawer.open();
		}
	}
}
