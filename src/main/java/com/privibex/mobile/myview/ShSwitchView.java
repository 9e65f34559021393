/*
 * A toggle whose drawn state is the float fraction, which is kept apart from the boolean on. setOn
 * sets on at once, then either animates fraction from its current value to 0 or 1 over 200 ms or
 * jumps straight there. onDraw blends the track color and places the white knob from fraction. A
 * click goes through onClick, which flips the state with animation and then reports the new value
 * to the listener.
 */
package com.privibex.mobile.myview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换开/关，用户切换时通知监听器；代码里 setOn 只改状态，不通知
 */
public class ShSwitchView extends View implements View.OnClickListener
{
	private static final int COLOR_ON = Color.parseColor("#FF4CD964");
	private static final int COLOR_OFF = Color.parseColor("#FFCCCCCC");

	private boolean on;
	/** 滑块位置：0 在左（关），1 在右（开） */
	private float fraction;
	private ValueAnimator animator;
	private OnSwitchStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ShSwitchView(Context context)
	{
		this(context, null);
	}

	public ShSwitchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}

	public boolean isOn()
	{
		return on;
	}

	/**
	 * @param animated true 时滑块滑过去，否则直接到位
	 */
	public void setOn(boolean on, boolean animated)
	{
		// on changes immediately, so isOn already returns the new state while the knob is still
		// moving.
		this.on = on;
		// Cancelling any running animator first stops two animators from writing fraction at once.
		// The new one starts from wherever the knob is now, so a quick second tap reverses
		// smoothly.
		if (animator != null)
			animator.cancel();
		float target = on ? 1f : 0f;
		if (animated)
		{
			animator = ValueAnimator.ofFloat(fraction, target);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					fraction = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else
		{
			fraction = target;
			invalidate();
		}
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// setOn has already updated on, so the listener receives the state after the toggle.
		setOn(!on, true);
		if (listener != null)
			listener.onSwitchStateChange(on);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52x32 dp, converted to pixels with the display density. resolveSize
		// lets an exact or smaller parent spec override it.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// r is half the height, so the rounded track ends are full semicircles.
		float w = getWidth(), h = getHeight(), r = h / 2;
		// 底色在关和开之间渐变
		paint.setColor(blend(COLOR_OFF, COLOR_ON, fraction));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob radius is r minus a sixteenth of the height. h=32 gives r=16, inset 2 and knob
		// radius 14.
		float inset = h / 16;
		// The knob center moves from r at fraction 0 to w - r at fraction 1. With w=52 and h=32 it
		// runs from 16 to 36.
		float cx = r + (w - 2 * r) * fraction;
		canvas.drawCircle(cx, r, r - inset, paint);
	}

	/**
	 * Interpolates each RGB channel linearly. Alpha is dropped, so the result is opaque. f=0
	 * returns from and f=1 returns to.
	 */
	private static int blend(int from, int to, float f)
	{
		return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
				(int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
				(int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
	}

	public interface OnSwitchStateChangeListener
	{
		void onSwitchStateChange(boolean isOn);
	}
}
