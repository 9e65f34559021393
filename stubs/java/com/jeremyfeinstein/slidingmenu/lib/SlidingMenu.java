// Replacement for SlidingMenu: a FrameLayout holding the content ("above") and the menu ("behind");
// showing the menu lays the behind view over the content, leaving the behind offset of the content
// uncovered (a tap there closes it). toggle(), showMenu() and showContent() switch between them.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0, RIGHT = 1, LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0, TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout above, behind;
	private int mode = LEFT, touchModeAbove = TOUCHMODE_MARGIN, shadowDrawable, shadowWidth, behindOffset;
	private float fadeDegree;
	private OnOpenedListener onOpenedListener;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setClickable(true);
		behind.setVisibility(GONE);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns the holding frame, not the view given to setContent, unlike the library; getMenu
	 * likewise returns its frame.
	 */
	public View getContent() {
		return above;
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return behind;
	}

	public void setMode(int mode) {
		this.mode = mode;
		placeBehind();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * The shadow resource, shadow width, fade degree and above-touch mode are only stored: nothing
	 * draws a shadow or fade and no swipe opens the menu, unlike the library.
	 */
	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		placeBehind();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (!isMenuShowing()) {
			// The menu shows at once here, where the library slides it in with an animation.
			behind.setVisibility(VISIBLE);
			if (onOpenedListener != null) {
				onOpenedListener.onOpened();
			}
		}
	}

	public void showContent() {
		if (isMenuShowing()) {
			behind.setVisibility(GONE);
			if (onClosedListener != null) {
				onClosedListener.onClosed();
			}
		}
	}

	/** While the menu shows, touches on the uncovered strip of content are taken; a tap there closes it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isMenuShowing() && !inBehind(ev.getX());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isMenuShowing()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean inBehind(float x) {
		return mode == RIGHT ? x >= behindOffset : x <= getWidth() - behindOffset;
	}

	private void placeBehind() {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.leftMargin = mode == RIGHT ? behindOffset : 0;
		lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
		behind.setLayoutParams(lp);
	}
}
