/*
 * Progress dialog on layout d_loading. The message is stored at construction and written into
 * tv_tip when the dialog is created.
 */
package com.privibex.mobile.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valdelin.mobile.R;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class LoadingDialog extends BaseDialog
{
	private String msg;

	public LoadingDialog(Context context, String msg)
	{
		super(context);
		this.msg = msg;
		// Only outside touches are blocked; the dialog stays cancelable, so the back key still
		// closes it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_loading);
		((TextView) findViewById(R.id.tv_tip)).setText(msg);
	}
}
