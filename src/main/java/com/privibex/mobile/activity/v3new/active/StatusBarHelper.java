/*
 * Helps lay out screens whose window draws under the status bar. getHeight reads the system's
 * status bar height, and applyPadding adds it to a view's top padding, but only when the view's
 * Activity has the translucent status flag set.
 */
package com.privibex.mobile.activity.v3new.active;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：窗口画到状态栏下面时，顶部控件让出状态栏的高度
 */
public class StatusBarHelper {

	/** 系统状态栏高度（像素） */
	public static int getHeight() {
		// Reads the framework resource "status_bar_height" from the system resources. When it is
		// missing, the id is 0 and 0 pixels are returned.
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/** 只有状态栏透明（内容画到它下面）时才加上顶部留白 */
	public static void applyPadding(View view, int height) {
		// A view whose context is not the Activity itself, such as a wrapped context, never gets
		// the padding.
		Context context = view.getContext();
		if (context instanceof Activity && (((Activity) context).getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
			// The height is added to the existing top padding, so calling this twice on one view
			// adds it twice.
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(),
					view.getPaddingBottom());
		}
	}
}
