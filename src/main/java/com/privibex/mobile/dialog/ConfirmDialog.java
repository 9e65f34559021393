/*
 * Confirm dialog on layout d_confirm. Each extra constructor adapts a simpler listener type into
 * the base OnActionClickListener, mostly by chaining through the ConfirmCallback constructor,
 * where true means the right button and false the left. Each adapter then maps that flag to its
 * own contract, and some invert it or ignore one side.
 */
package com.privibex.mobile.dialog;

import android.content.Context;

import com.valdelin.mobile.R;

/**
 * 通用确认框（R.layout.d_confirm）：提示文字、左按钮、右按钮。
 * 除 OnActionClickListener 外，各页面用的简化监听器各有一个构造方法，注释里写明哪个按钮算“确认”。
 */
public class ConfirmDialog extends BaseConfirmDialog
{
	public ConfirmDialog(Context context, String hint, String leftbtn, String rightbtn, OnActionClickListener listener)
	{
		super(context, hint, leftbtn, rightbtn, listener);
	}

	/** 右按钮 back(true)，左按钮 back(false) */
	public ConfirmDialog(Context context, String hint, String leftbtn, String rightbtn, final ConfirmCallback callback)
	{
		// The callback is only called on a click, and then it must be non-null.
		this(context, hint, leftbtn, rightbtn, new OnActionClickListener()
		{
			public void onActionLeft(BaseConfirmDialog dialog)
			{
				callback.back(false);
			}

			public void onActionRight(BaseConfirmDialog dialog)
			{
				callback.back(true);
			}
		});
	}

	/** 右按钮 onEvent(true)，左按钮 onEvent(false) */
	public ConfirmDialog(Context context, String hint, String leftbtn, String rightbtn, final OnEventListener listener)
	{
		// The flag passes through unchanged: right gives onEvent(true), left gives onEvent(false).
		this(context, hint, leftbtn, rightbtn, new ConfirmCallback()
		{
			public void back(boolean ok)
			{
				listener.onEvent(ok);
			}
		});
	}

	/** 只有右按钮回调 */
	public ConfirmDialog(Context context, String hint, String leftbtn, String rightbtn, final Action1 action)
	{
		this(context, hint, leftbtn, rightbtn, new ConfirmCallback()
		{
			public void back(boolean ok)
			{
				// A left click only dismisses the dialog.
				if (ok)
					action.onClick1();
			}
		});
	}

	/** 确认在左按钮：左按钮 onConfirm(true)，右按钮 onConfirm(false) */
	public ConfirmDialog(Context context, String hint, String leftbtn, String rightbtn, final ConfirmListener listener)
	{
		this(context, hint, leftbtn, rightbtn, new ConfirmCallback()
		{
			public void back(boolean ok)
			{
				// The flag is inverted: a left click arrives as back(false) and becomes
				// onConfirm(true).
				listener.onConfirm(!ok);
			}
		});
	}

	/** 确认在左按钮，只有左按钮回调；右按钮文字为空时只有一个按钮 */
	public ConfirmDialog(Context context, String hint, String leftbtn, String rightbtn, final OnConfirmClickListener listener)
	{
		this(context, hint, leftbtn, rightbtn, new ConfirmCallback()
		{
			public void back(boolean ok)
			{
				// Only the left click, which arrives as back(false), reaches onConfirm. The right
				// button only dismisses.
				if (!ok)
					listener.onConfirm();
			}
		});
	}

	public interface ConfirmCallback
	{
		void back(boolean confirmed);
	}

	public interface OnEventListener
	{
		void onEvent(boolean flag);
	}

	public interface Action1
	{
		void onClick1();
	}

	public interface ConfirmListener
	{
		void onConfirm(boolean isok);
	}

	public interface OnConfirmClickListener
	{
		void onConfirm();
	}

	@Override
	protected int getDialogLayoutId()
	{
		return R.layout.d_confirm;
	}
}
