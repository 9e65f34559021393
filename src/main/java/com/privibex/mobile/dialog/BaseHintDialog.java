/*
 * Base class for a one-button hint dialog. Subclasses supply the layout id, the title view and the
 * button. onCreate sets the layout and then fills those views with the hint and label passed to
 * the constructor. A button click passes this dialog to the listener, if one is set, and always
 * dismisses the dialog afterwards.
 */
package com.privibex.mobile.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 提示框
 */
public abstract class BaseHintDialog extends BaseDialog
{
	String hintTitle, btnLabel;
	
	OnActionClickListener itemClickListener;

 	public BaseHintDialog(Context context, String hint, String btnlabel, OnActionClickListener listener)
	{
		super(context);
		this.hintTitle  = hint;
		this.btnLabel = btnlabel;
		this.itemClickListener = listener;
	}

 	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before getTitleView and getButton run, because subclasses find
		// those views inside it.
		setContentView(getDialogLayoutId());
		TextView tv_title = getTitleView();
		if( tv_title!= null )
			tv_title.setText(hintTitle);
		
		View.OnClickListener clicklistener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is read at click time, so setOnActionClickListener takes effect
				// even after the dialog is shown. dismiss runs whether or not there is a listener.
				if(itemClickListener != null && v == getButton() )
					itemClickListener.onAction(BaseHintDialog.this);
				dismiss();
			}
		};
		
		TextView textview = getButton();
		if( textview != null )
		{
			// A null or empty label hides the button, so the dialog can then only be closed some
			// other way.
			if( TextUtils.isEmpty(btnLabel) )
				textview.setVisibility(View.GONE);
			else
				textview.setVisibility(View.VISIBLE);;
			textview.setText(btnLabel);
			textview.setOnClickListener(clicklistener);
		}
	}
	
 	/**
	 * 设置点击选项监听器
	 * 
	 * @param listener
	 */
	public void setOnActionClickListener(OnActionClickListener listener)
	{
		this.itemClickListener = listener;
	}
	
 	/**
	 * 设置点击选项监听器
	 * 
	 */
	public interface OnActionClickListener
	{
		void onAction(BaseHintDialog dialog);
	}

	protected abstract int getDialogLayoutId();
	protected abstract TextView getTitleView();
	protected abstract Button getButton();
}
