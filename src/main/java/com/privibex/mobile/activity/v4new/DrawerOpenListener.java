/*
 * Sets the fence drawer's handle icon to the down arrow once the drawer is open.
 */
package com.privibex.mobile.activity.v4new;

import android.widget.SlidingDrawer;

import com.valdelin.mobile.R;

/**
 * 电子围栏：设置抽屉打开时把手箭头朝下
 */
class DrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {
	private final AS1WLSettingActivity host;

	DrawerOpenListener(AS1WLSettingActivity host) {
		this.host = host;
	}

	/**
	 * Paired with DrawerCloseListener, so the arrow always matches the drawer's last completed
	 * move.
	 */
	@Override
	public void onDrawerOpened() {
		host.handleButton.setImageResource(R.drawable.base_slt_down);
	}
}
