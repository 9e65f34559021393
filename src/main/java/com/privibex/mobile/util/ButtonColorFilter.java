/*
 * One shared touch listener dims a view's background drawable while it is pressed: ACTION_DOWN
 * sets a color filter, and ACTION_UP or ACTION_CANCEL clears it. setButtonFocusChanged installs
 * this listener, replacing any other touch listener on the view.
 */
package com.privibex.mobile.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时让按钮变暗
 */
public class ButtonColorFilter {

	/**
	 * Scales R, G and B by 0.8 and keeps alpha, so a red channel of 200 becomes 160.
	 */
	private static final ColorMatrixColorFilter PRESSED = new ColorMatrixColorFilter(new ColorMatrix(new float[] {
			0.8f, 0, 0, 0, 0,
			0, 0.8f, 0, 0, 0,
			0, 0, 0.8f, 0, 0,
			0, 0, 0, 1, 0 }));

	private static final View.OnTouchListener TOUCH = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable background = v.getBackground();
			// Views without a background are left alone.
			if (background != null) {
				// getAction is unmasked, so multi-touch pointer actions match neither branch and
				// change nothing.
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					background.setColorFilter(PRESSED);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					background.clearColorFilter();
				}
			}
			// 不消费事件，点击照常
			return false;
		}
	};

	public static void setButtonFocusChanged(View view) {
		view.setOnTouchListener(TOUCH);
	}
}
