/*
 * Small text badge drawn over another view. The constructor puts a new FrameLayout into the
 * target's parent at the target's index, using the target's layout params. It stacks the target
 * and then the badge inside that container, and in a RelativeLayout it repoints sibling rules from
 * the target id to the container. Placement is done through FrameLayout gravity, so
 * setBadgePosition relies on the badge staying in that container.
 */
package com.privibex.mobile.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 角标：贴在目标控件的一个角上的小文字（未读数、红点）。
 * 构造时把目标控件放进一个同样大小的 FrameLayout，角标加在其上层，先隐藏，show() 后显示。
 */
public class BadgeView extends TextView
{
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context, View target)
	{
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setGravity(Gravity.CENTER);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);

		// The target must already be attached to a ViewGroup parent, or this line throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		// The target gets fresh MATCH_PARENT params so it fills the container, which has taken
		// over the target's old params and size.
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 在 RelativeLayout 里，对准目标控件 id 的同级控件改为对准容器
		if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
			container.setId(View.generateViewId());
			for (int i = 0; i < parent.getChildCount(); i++) {
				RelativeLayout.LayoutParams childLp = (RelativeLayout.LayoutParams) parent.getChildAt(i).getLayoutParams();
				int[] rules = childLp.getRules();
				for (int verb = 0; verb < rules.length; verb++) {
					// The rules array is indexed by verb (e.g. BELOW, RIGHT_OF); every verb
					// anchored to the target id is switched to the container's new id.
					if (rules[verb] == target.getId()) {
						childLp.addRule(verb, container.getId());
					}
				}
			}
		}
		// This must come after the badge is added, because only then does getLayoutParams return
		// FrameLayout.LayoutParams.
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setBadgePosition(int position)
	{
		int gravity;
		switch (position)
		{
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			gravity = Gravity.CENTER;
			break;
		// Any value outside the five constants falls back to top-right.
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.gravity = gravity;
		setLayoutParams(lp);
	}

	/** 圆角底色 */
	public void setBadgeBackgroundColor(int color)
	{
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(dip(8));
		// A new drawable is built on each call, with an 8dp corner radius.
		setBackgroundDrawable(bg);
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	private int dip(int dp)
	{
		// Converts dp to pixels, rounded to nearest; e.g. 4dp at density 2.75 gives 11 + 0.5 =
		// 11.5, cast to 11.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
