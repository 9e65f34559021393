// Replacement for AndroidSwipeLayout's SwipeLayout: a FrameLayout whose last child (the surface)
// slides left to uncover the first (the bottom view, e.g. a delete button) by a horizontal swipe or
// toggle().
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
	private boolean open;
	private float downX;
	private final int touchSlop;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		place();
	}

	public boolean isOpen() {
		return open;
	}

	public void toggle() {
		open = !open;
		place();
	}

	private void place() {
		if (getChildCount() < 2) {
			return;
		}
		View bottom = getChildAt(0), surface = getChildAt(getChildCount() - 1);
		bottom.setVisibility(open ? VISIBLE : INVISIBLE);
		surface.setTranslationX(open ? -bottom.getWidth() : 0);
		if (open && bottom.getWidth() == 0) {
			// not laid out yet: slide once the sizes are known
			post(new Runnable() {
				@Override
				public void run() {
					place();
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return Math.abs(ev.getX() - downX) > touchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop && (dx < 0) != open) {
				toggle();
			}
		}
		return true;
	}
}
