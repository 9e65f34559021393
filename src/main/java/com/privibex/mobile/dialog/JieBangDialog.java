/*
 * Two-button confirmation dialog over the d_jiebang layout. It fills the BaseConfirmDialog hooks
 * and lets callers reach an input field and a content text view.
 */
package com.privibex.mobile.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valdelin.mobile.R;

public class JieBangDialog extends BaseConfirmDialog
{
	public JieBangDialog(Context context, String hint, String leftbtn, String rightbtn, OnActionClickListener onActionClickListener )
	{
		super(context, hint, leftbtn, rightbtn, onActionClickListener);
	}

	@Override
	protected int getDialogLayoutId()
	{
		return R.layout.d_jiebang;
	}

	@Override
	protected TextView getTitleView()
	{
		return (TextView) findViewById(R.id.hint_content);
	}
	
	/**
	 * The field returned here is the et_content view of the layout.
	 */
	public EditText getPassWordEdit()
	{
		EditText login_psw= (EditText) findViewById(R.id.et_content);
		return login_psw;
	}
	/**
	 * Returns the separate text view with id content, not the input field.
	 */
	public TextView getContent()
	{
		TextView content_tv= (TextView) findViewById(R.id.content);
		return content_tv;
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
