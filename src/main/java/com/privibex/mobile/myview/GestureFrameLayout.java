/*
 * Frame layout that turns a rightward drag starting near its left edge into a scroll of its
 * content. Releasing past a third of its width finishes the attached activity.
 * onInterceptTouchEvent watches touches bound for children and takes over once the move looks like
 * an edge swipe, and onTouchEvent then moves the content and decides on release. Both share the
 * down position and the fromEdge and dragging flags, which down() resets. Nothing happens until
 * attachToActivity is called.
 */
package com.privibex.mobile.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 右滑返回：从左边缘向右拖动，内容跟着手指移动，松手时拖过三分之一宽度就关闭所在页面，否则弹回
 */
public class GestureFrameLayout extends FrameLayout
{
	private Activity activity;
	private final int touchSlop;
	private final int edgeSize;
	private float downX, downY;
	private boolean fromEdge, dragging;

	public GestureFrameLayout(Context context)
	{
		this(context, null);
	}

	public GestureFrameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The edge zone is 30dp in pixels, e.g. 90 at density 3.
		edgeSize = (int) (30 * getResources().getDisplayMetrics().density);
	}

	/** 右滑时关闭的页面 */
	public void attachToActivity(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (activity == null)
			return false;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Intercepts only when the touch began in the edge zone, moved right beyond the touch
			// slop, and moved more than twice as far across as vertically. For example, dx 40 with
			// dy 15 qualifies, and dx 40 with dy 25 does not.
			dragging = fromEdge && dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY);
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Without an activity it behaves as a plain FrameLayout.
		if (activity == null)
			return super.onTouchEvent(ev);
		float dx = ev.getX() - downX;
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			down(ev);
			// Claiming only edge touches lets this view keep a gesture no child took, while other
			// touches pass on.
			return fromEdge;
		case MotionEvent.ACTION_MOVE:
			// A drag can also start here when this view received the down itself, because no child
			// consumed it.
			if (!dragging && fromEdge && dx > touchSlop)
				dragging = true;
			if (dragging)
				scrollTo(-(int) Math.max(0, dx), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Closes only on UP, not CANCEL, after a real drag past a third of the width; e.g.
			// width 1080 needs dx > 360.
			boolean close = dragging && ev.getAction() == MotionEvent.ACTION_UP && dx > getWidth() / 3;
			dragging = false;
			if (close)
				activity.finish();
			else
				scrollTo(0, 0);
			return true;
		}
		return true;
	}

	private void down(MotionEvent ev)
	{
		downX = ev.getX();
		downY = ev.getY();
		fromEdge = downX < edgeSize;
		dragging = false;
	}
}
