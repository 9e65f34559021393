/*
 * Sets the electronic-fence drawer's handle icon to the up arrow when the drawer closes.
 */
package com.privibex.mobile.activity.v4new;

import android.widget.SlidingDrawer;

import com.valdelin.mobile.R;

/**
 * 电子围栏：设置抽屉收起时把手箭头朝上
 */
class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
	private final AS1WLSettingActivity host;

	DrawerCloseListener(AS1WLSettingActivity host) {
		this.host = host;
	}

	/**
	 * Called each time the drawer finishes closing; the open listener sets the opposite arrow.
	 */
	@Override
	public void onDrawerClosed() {
		host.handleButton.setImageResource(R.drawable.base_slt_up);
	}
}
