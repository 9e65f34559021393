/*
 * Hides the soft keyboard whenever the notice list is touched.
 */
package com.privibex.mobile.activity.v3new.active;

import android.view.MotionEvent;
import android.view.View;

import com.privibex.mobile.util.DateUtils;

/** 触摸消息列表时收起键盘 */
class NoticeTouchListener implements View.OnTouchListener {

	private ActiveNoticeActivity host;

	NoticeTouchListener(ActiveNoticeActivity host) {
		this.host = host;
	}

	/**
	 * Returning false does not consume the touch, so the list still scrolls and handles clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DateUtils.hideSoftInput(host);
		return false;
	}
}
