/*
 * Draws a ring sized to the view. Each onDraw works out the stroke width and oval bounds from the
 * current size, paints a full light-gray ring, and then paints an arc for the progress percentage
 * in the chosen color, starting at the top. The setters store the value and invalidate, so the
 * next frame uses it.
 */
package com.privibex.mobile.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（设备电量）：灰色底环上按 progress/100 画一段彩色圆弧，从顶部顺时针
 */
public class RoundProgressBar extends View
{
	private int progress;
	private int cricleProgressColor = Color.GREEN;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBar(Context context)
	{
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/** 0 到 100 */
	public void setProgress(int progress)
	{
		this.progress = progress;
		invalidate();
	}

	/** 圆弧颜色（颜色值，不是资源 id） */
	public void setCricleProgressColor(int color)
	{
		this.cricleProgressColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The stroke is a tenth of the shorter side. Insetting the oval by half the stroke keeps
		// the thick line inside the view: 100x100 gives stroke 10 and an oval from 5 to 95.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		float half = stroke / 2;
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(cricleProgressColor);
		// The sweep is 3.6 degrees per unit, starting at -90 (the top). Progress 25 sweeps 90
		// degrees, ending at 0. The progress value is used as given, with no clamping to 0..100.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
