/*
 * Abstract base for two-button prompt dialogs. A subclass supplies the layout id and may override
 * the three view getters. onCreate sets that layout, puts the hint into the title view and gives
 * both buttons one click handler. That handler reports left or right to an OnActionClickListener
 * and then dismisses. The texts and listener are fixed at construction and applied when the dialog
 * is created.
 */
package com.privibex.mobile.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdelin.mobile.R;

/**
 * 确认框：提示文字和左右两个按钮
 */
public abstract class BaseConfirmDialog extends BaseDialog
{
	String hintTitle, leftLabel, rightLabel;

	OnActionClickListener itemClickListener;

	/**
	 * 提示和按钮文字在 onCreate 时设置，listener 可为 null
	 */
	public BaseConfirmDialog(Context context, String hint, String leftbtn, String rightbtn, OnActionClickListener listener)
	{
		super(context);
		this.hintTitle = hint;
		this.leftLabel = leftbtn;
		this.rightLabel = rightbtn;
		this.itemClickListener = listener;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before the getters below run, since they look views up inside it.
		setContentView(getDialogLayoutId());
		TextView tv_title = getTitleView();
		// A layout without the title view gets no hint instead of failing.
		if (tv_title != null)
			tv_title.setText(hintTitle);

		// 按钮点击先交给监听器，然后关闭对话框
		View.OnClickListener clicklistener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (itemClickListener != null)
				{
					// Any clicked view that is not the left button is reported as the right one.
					if (v == getLeftButton())
						itemClickListener.onActionLeft(BaseConfirmDialog.this);
					else
						itemClickListener.onActionRight(BaseConfirmDialog.this);
				}
				// Dismiss runs after the callback, so a listener can still read the dialog's
				// views, as InputDialog does with its text.
				dismiss();
			}
		};
		setupButton(getLeftButton(), leftLabel, clicklistener);
		setupButton(getRightButton(), rightLabel, clicklistener);
	}

	// 文字为空的按钮不显示
	private void setupButton(TextView button, String label, View.OnClickListener listener)
	{
		if (button == null)
			return;
		// A null or "" label hides the button; e.g. passing "" as the right label leaves a
		// one-button dialog.
		button.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		button.setText(label);
		button.setOnClickListener(listener);
	}

	/**
	 * 设置点击选项监听器
	 */
	public interface OnActionClickListener
	{
		void onActionLeft(BaseConfirmDialog dialog);

		void onActionRight(BaseConfirmDialog dialog);
	}

	protected abstract int getDialogLayoutId();

	/** 提示文字和左右按钮默认是布局里的 hint_content、btn_left、btn_right */
	protected TextView getTitleView()
	{
		return (TextView) findViewById(R.id.hint_content);
	}

	protected Button getLeftButton()
	{
		return (Button) findViewById(R.id.btn_left);
	}

	protected Button getRightButton()
	{
		return (Button) findViewById(R.id.btn_right);
	}
}
