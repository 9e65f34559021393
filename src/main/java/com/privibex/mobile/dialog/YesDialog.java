/*
 * Concrete one-button hint dialog over the e_yes layout. It gives BaseHintDialog the hint_content
 * view as the title and btn_left as the button whose click runs the listener and then closes the
 * dialog.
 */
package com.privibex.mobile.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.valdelin.mobile.R;

public class YesDialog extends BaseHintDialog
{
	public YesDialog(Context context, String hint, String btnlabel, OnActionClickListener listener)
	{
		super(context, hint, btnlabel, listener);
	}

	@Override
	protected int getDialogLayoutId()
	{
		return R.layout.e_yes;
	}

	@Override
	protected TextView getTitleView()
	{
		return (TextView) findViewById(R.id.hint_content);
	}

	/**
	 * The single button uses the btn_left id.
	 */
	@Override
	protected Button getButton()
	{
		return (Button) findViewById(R.id.btn_left);
	}
}
