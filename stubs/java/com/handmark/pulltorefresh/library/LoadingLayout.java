// Replacement for Android-PullToRefresh's LoadingLayout: the header or footer row, showing the pull,
// release or refreshing text and the last-updated line; gone while idle.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final TextView label, subLabel;
	/**
	 * Default labels are fixed strings here, where the library loads them from its string
	 * resources; no arrow image or progress spinner is shown either.
	 */
	private CharSequence pullLabel, refreshingLabel = "正在加载...", releaseLabel = "松开刷新";

	public LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		pullLabel = start ? "下拉刷新" : "上拉加载更多";
		label = new TextView(context);
		subLabel = new TextView(context);
		subLabel.setVisibility(View.GONE);
		addView(label);
		addView(subLabel);
		setVisibility(View.GONE);
	}

	void pulling(boolean release) {
		label.setText(release ? releaseLabel : pullLabel);
		setVisibility(View.VISIBLE);
	}

	void refreshing() {
		label.setText(refreshingLabel);
		setVisibility(View.VISIBLE);
	}

	void reset() {
		setVisibility(View.GONE);
	}

	public CharSequence getLabel() {
		return label.getText();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence text) {
		pullLabel = text;
	}

	@Override
	public void setRefreshingLabel(CharSequence text) {
		refreshingLabel = text;
	}

	@Override
	public void setReleaseLabel(CharSequence text) {
		releaseLabel = text;
	}
}
