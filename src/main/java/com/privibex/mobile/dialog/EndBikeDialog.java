/*
 * Two-button confirmation dialog over the d_endbike layout. It gives BaseConfirmDialog its layout,
 * hint view and buttons, and exposes two edit fields so the caller can read the typed text.
 */
package com.privibex.mobile.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valdelin.mobile.R;

public class EndBikeDialog extends BaseConfirmDialog
{
	public EndBikeDialog(Context context, String hint, String leftbtn, String rightbtn, OnActionClickListener onActionClickListener )
	{
		super(context, hint, leftbtn, rightbtn, onActionClickListener);
	}

	@Override
	protected int getDialogLayoutId()
	{
		return R.layout.d_endbike;
	}

	@Override
	protected TextView getTitleView()
	{
		return (TextView) findViewById(R.id.hint_content);
	}
	
	/**
	 * Looks the field up again on each call and does not cache it.
	 */
	public EditText getContent()
	{
		EditText et_content= (EditText) findViewById(R.id.et_content);
		return et_content;
	}
	
	/**
	 * Returns the et_name field, even though the local variable is named et_content.
	 */
	public EditText getName()
	{
		EditText et_content= (EditText) findViewById(R.id.et_name);
		return et_content;
	}

	@Override
	protected Button getLeftButton()
	{
		return (Button) findViewById(R.id.btn_left);
	}

	@Override
	protected Button getRightButton()
	{
		return (Button) findViewById(R.id.btn_right);
	}
}
