/*
 * Shows one bitmap through a single Matrix that every gesture edits. onSizeChanged resets the
 * matrix to fit and center the image, the scale detector post-multiplies a zoom around the pinch
 * focus, and single-finger moves post-translate by the finger delta. onDraw only draws through the
 * matrix, and lastX/lastY carry the previous touch point between events.
 */
package com.privibex.mobile.myview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 看大图：图片先按控件大小居中放下，双指缩放，单指拖动
 */
public class ViewScroll extends View
{
	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;

	public ViewScroll(Activity context, Bitmap bitmap)
	{
		super(context);
		this.bitmap = bitmap;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
						detector.getFocusX(), detector.getFocusY());
				invalidate();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// Taking the smaller ratio fits the whole image. A 1000x500 bitmap in a 500x500 view gives
		// scale 0.5, so the image is 500x250 and is shifted 125 down.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every event reaches the scale detector first, so it can follow pinches that the switch
		// below does not handle.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning only with one finger and no pinch in progress keeps a zoom from also moving
			// the image. lastX/lastY are still updated, so the next pan starts from the current
			// point without a jump.
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress())
			{
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后接着用剩下那根手指拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			// With three or more fingers down, this takes pointer 0 or pointer 1, whichever is not
			// the one lifting.
			lastX = event.getX(rest);
			lastY = event.getY(rest);
			break;
		}
		// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
