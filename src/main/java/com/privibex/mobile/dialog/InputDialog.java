/*
 * Dialog on layout d_input that adds an edit field and a message view to the confirm base; the
 * title string is shown in the base's hint view. One constructor hands the typed text to a
 * callback on the right button. The other reports either button as a number.
 */
package com.privibex.mobile.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.valdelin.mobile.R;

/**
 * 输入框（R.layout.d_input）：标题、说明文字、一个输入框、左右两个按钮。
 * 说明文字和输入类型由调用者在 show() 之后通过 getMessageView()/getEditText() 设置。
 */
public class InputDialog extends BaseConfirmDialog
{
	/** 右按钮把输入的文字交给 back，左按钮只关闭 */
	public InputDialog(Context context, String title, String leftbtn, String rightbtn, final OnCustomDialogListener listener)
	{
		super(context, title, leftbtn, rightbtn, new OnActionClickListener()
		{
			public void onActionLeft(BaseConfirmDialog dialog)
			{
			}

			public void onActionRight(BaseConfirmDialog dialog)
			{
				// The text is read inside the click handler, before the base dismisses, and
				// surrounding spaces are trimmed. For example, "  abc " becomes "abc", and input
				// made only of spaces becomes "".
				listener.back(((InputDialog) dialog).getEditText().getText().toString().trim());
			}
		});
	}

	/** 左按钮 onTitleViewClick(1)，右按钮 onTitleViewClick(2) */
	public InputDialog(Context context, String title, String leftbtn, String rightbtn, final InputDialogListener listener)
	{
		super(context, title, leftbtn, rightbtn, new OnActionClickListener()
		{
			public void onActionLeft(BaseConfirmDialog dialog)
			{
				listener.onTitleViewClick(1);
			}

			public void onActionRight(BaseConfirmDialog dialog)
			{
				listener.onTitleViewClick(2);
			}
		});
	}

	public interface OnCustomDialogListener
	{
		void back(String str);
	}

	public interface InputDialogListener
	{
		void onTitleViewClick(int v);
	}

	public EditText getEditText()
	{
		// Both getters look up views in the layout that onCreate sets.
		return (EditText) findViewById(R.id.et_content);
	}

	public TextView getMessageView()
	{
		return (TextView) findViewById(R.id.tv_content);
	}

	@Override
	protected int getDialogLayoutId()
	{
		return R.layout.d_input;
	}
}
