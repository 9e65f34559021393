/*
 * Builds a PopupWindow through several constructors. Each one inflates a different menu layout,
 * finds the item views, attaches the caller's single click listener to them, sets a size, makes
 * the popup focusable and gives it a transparent background. The caller tells items apart by the
 * clicked view. Every constructor also puts the same touch listener on the root view, which
 * dismisses the popup when a touch ends above the top of the pop_layout child. Every layout used
 * therefore needs a pop_layout view, or the first touch throws. Only two constructors fill tv_1
 * and tv_2.
 */
package com.privibex.mobile.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privibex.mobile.common.ConstSettings;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

public class TopPopupWindow extends PopupWindow

{
	/**
	 * These item fields are reused by different constructors for views with other ids, for example
	 * ll_save and ll_delete.
	 */
	LinearLayout ll_shenqing;
	LinearLayout ll_sao;
	LinearLayout ll_news;
	ImageView iv_dian;
	LinearLayout linear_add;
	/**
	 * Root view inflated by each constructor. Its own touch listener decides when the popup
	 * closes.
	 */
	private View mMenuView;
	
	private TextView tv_cancle;
	private ImageView iv_share_wx;
	private ImageView iv_share_pyq;
	private ImageView iv_share_wb;
	
	LinearLayout ll_more;
	public View getmMenuView()
	{
		return mMenuView;
	}
	
	public void setmMenuView(View mMenuView)
	{
		this.mMenuView = mMenuView;
	}

	/**
	 * Top menu built from d_topdialog: three rows, full display width, and only as tall as its
	 * content.
	 */
	public TopPopupWindow(Activity context, View.OnClickListener itemsOnClick)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.d_topdialog, null);
		iv_dian = (ImageView) mMenuView.findViewById(R.id.iv_dian);

		// The flag is read once, here. A later change does not show or hide the dot on a popup
		// that already exists.
		if (ConstSettings.is_redShow)
		{
			iv_dian.setVisibility(View.VISIBLE);
		} else
		{
			iv_dian.setVisibility(View.GONE);
		}

		
		// Display width in pixels, so the popup spans the whole screen horizontally.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		ll_shenqing = (LinearLayout) mMenuView.findViewById(R.id.ll_shenqing);
		ll_shenqing.setOnClickListener(itemsOnClick);
		
		ll_sao = (LinearLayout) mMenuView.findViewById(R.id.ll_sao);
		ll_sao.setOnClickListener(itemsOnClick);
		
		ll_news = (LinearLayout) mMenuView.findViewById(R.id.ll_news);
		ll_news.setOnClickListener(itemsOnClick);
		
		
		this.setContentView(mMenuView);
		this.setWidth(w);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimEnterExit);
		// The octal literal is zero, which is ARGB 0x00000000, fully transparent. Only the
		// layout's own background shows.
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{

				// getTop is measured from pop_layout's parent and event.getY from mMenuView, so
				// the two line up when pop_layout sits directly in the root. For example, with a
				// top of 300 px, a touch ending at y = 120 dismisses the popup and one ending at y
				// = 450 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including those that do not
				// dismiss.
				return true;
			}
		});

	}
	/**
	 * Bottom sheet built from a_bottom_pop. Its save, delete and cancel rows are stored in
	 * ll_shenqing, ll_sao and ll_news.
	 */
	public TopPopupWindow(Activity context, View.OnClickListener itemsOnClick, int flag)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.a_bottom_pop, null);
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		ll_shenqing = (LinearLayout) mMenuView.findViewById(R.id.ll_save);
		ll_shenqing.setOnClickListener(itemsOnClick);
		ll_sao = (LinearLayout) mMenuView.findViewById(R.id.ll_delete);
		ll_sao.setOnClickListener(itemsOnClick);
		ll_news = (LinearLayout) mMenuView.findViewById(R.id.ll_cancle);
		ll_news.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(w);
		// Filling the screen puts the area above pop_layout inside the popup, where the touch
		// listener can catch a tap and close the popup.
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimEnterExit3);
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * The texts of the first and second items. Only the String-tip constructor and the
	 * (Context, listener, boolean, layout) one set these, from tv_1 and tv_2 of their layouts.
	 * With the other constructors both stay null and setItemText does nothing.
	 */
	private TextView tv_1, tv_2;
	public void setItemText(String first, String Second)
	{
		if (tv_1 != null || tv_2 != null)
		{
			tv_1.setText(first);
			tv_2.setText(Second);
		}
	}
	public TextView getFirstItem()
	{
		return tv_1;
	}
	public TextView getSecondItem()
	{
		return tv_2;
	}
	/**
	 * Set only by the String-tip constructor, and only when the tip is non-empty. Otherwise it
	 * stays null.
	 */
	LinearLayout ll_desc;
	/**
	 * Builds the a_captrue_pop sheet, a full-screen popup that also keeps its two text items in
	 * tv_1 and tv_2.
	 */
	public TopPopupWindow(Activity context, View.OnClickListener itemsOnClick, String tip)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.a_captrue_pop, null);
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		ll_shenqing = (LinearLayout) mMenuView.findViewById(R.id.ll_save);
		ll_shenqing.setOnClickListener(itemsOnClick);
		tv_1 = (TextView) mMenuView.findViewById(R.id.tv_1);
		tv_2 = (TextView) mMenuView.findViewById(R.id.tv_2);
		ll_sao = (LinearLayout) mMenuView.findViewById(R.id.ll_delete);
		ll_sao.setOnClickListener(itemsOnClick);
		// Only the tip's emptiness is tested. A non-empty tip makes ll_desc visible and clickable,
		// and its text is never shown.
		if (!TextUtils.isEmpty(tip))
		{
			ll_desc = (LinearLayout) mMenuView.findViewById(R.id.ll_desc);
			ll_desc.setVisibility(View.VISIBLE);
			ll_desc.setOnClickListener(itemsOnClick);
		}
		ll_news = (LinearLayout) mMenuView.findViewById(R.id.ll_cancle);
		ll_news.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(w);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimEnterExit3);
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
	}
	/**
	 * Compact menu from d_topmenu with four rows. Its fixed size comes from PublicUtil.dip2px with
	 * 170 and 210, and it sets no animation style.
	 */
	public TopPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean flag)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.d_topmenu, null);
		linear_add = (LinearLayout) mMenuView.findViewById(R.id.ll_tjsb);
		linear_add.setOnClickListener(itemsOnClick);
		ll_shenqing = (LinearLayout) mMenuView.findViewById(R.id.ll_shouq);
		ll_shenqing.setOnClickListener(itemsOnClick);
		
		ll_sao = (LinearLayout) mMenuView.findViewById(R.id.ll_sao);
		ll_sao.setOnClickListener(itemsOnClick);
		
		ll_more = (LinearLayout) mMenuView.findViewById(R.id.ll_more);
		ll_more.setOnClickListener(itemsOnClick);
		
		this.setContentView(mMenuView);
		
		this.setWidth(PublicUtil.dip2px(context, 170));
		this.setHeight(PublicUtil.dip2px(context, 210));

		this.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});

	}
	
	/**
	 * The caller's layout must contain ll_tjsb, ll_shouq and pop_layout. It also needs ll_sao when
	 * flag is true.
	 */
	public TopPopupWindow(Context context, View.OnClickListener itemsOnClick, boolean flag, int layout)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layout, null);
		linear_add = (LinearLayout) mMenuView.findViewById(R.id.ll_tjsb);
		linear_add.setOnClickListener(itemsOnClick);
		ll_shenqing = (LinearLayout) mMenuView.findViewById(R.id.ll_shouq);
		ll_shenqing.setOnClickListener(itemsOnClick);
		tv_1 = (TextView) mMenuView.findViewById(R.id.tv_1);
		tv_2 = (TextView) mMenuView.findViewById(R.id.tv_2);
		
		// Values passed to dip2px: 110 for two rows, raised to 160 when flag adds the ll_sao row.
		// For example, flag true gives setHeight(dip2px(context, 160)).
		int height = 110;
		
		if (flag){
			height = 160;
			
			ll_sao = (LinearLayout) mMenuView.findViewById(R.id.ll_sao);
			ll_sao.setOnClickListener(itemsOnClick);
		}
		
		this.setContentView(mMenuView);
		
		this.setWidth(PublicUtil.dip2px(context, 160));
		this.setHeight(PublicUtil.dip2px(context, height));

		this.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{

				// This local is the pixel top of pop_layout, separate from the dp height chosen in
				// the constructor.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Full-screen popup over the caller's layout with no click listener attached. A tap above
	 * pop_layout is the only way shown here to close it.
	 */
	public TopPopupWindow(Context context, String msg, int layout)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layout, null);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{

				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	/**
	 * Share sheet: tv_cancle and the three share icons in the caller's layout all report to the
	 * same click listener. Each of them must be present, or setOnClickListener throws.
	 */
	public TopPopupWindow(Context context, View.OnClickListener itemsOnClick, int layout)
	{
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layout, null);
		tv_cancle = (TextView) mMenuView.findViewById(R.id.tv_cancle);
		iv_share_wx = (ImageView) mMenuView.findViewById(R.id.iv_share_weixin);
		iv_share_pyq = (ImageView) mMenuView.findViewById(R.id.iv_share_pyq);
		iv_share_wb = (ImageView) mMenuView.findViewById(R.id.iv_share_weibo);
		tv_cancle.setOnClickListener(itemsOnClick);
		iv_share_pyq.setOnClickListener(itemsOnClick);
		iv_share_wb.setOnClickListener(itemsOnClick);
		iv_share_wx.setOnClickListener(itemsOnClick);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		
		mMenuView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
}
