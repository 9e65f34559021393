/*
 * Base for the app's dialogs: no title bar and a transparent window background, so the subclass
 * layout draws everything visible.
 */
package com.privibex.mobile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 应用对话框的基类：无标题栏、透明窗口背景，由子类的布局画出对话框本身
 */
public class BaseDialog extends Dialog
{
	public BaseDialog(Context context)
	{
		super(context);
		// This runs in the constructor, before any subclass sets its content view, which the
		// platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
