// Replacement for Android-PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding a
// header (unless the refreshable view holds it), the refreshable view and a footer. Pulling down at the top (or up at the bottom, as the
// Mode allows) past a threshold and releasing starts a refresh and calls the listener;
// onRefreshComplete() ends it. autoRefresh() starts a pull-down refresh from code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int NONE = 0, START = 1, END = 2;

	private final T refreshableView;
	private final LoadingLayout header, footer;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private int pullFrom = NONE;
	private boolean refreshing;
	private float downY;
	private final int touchSlop, threshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context, true);
		footer = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		addHeader(header);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the pull-down header above the refreshable view; a list may hold it as its own header row. */
	protected void addHeader(View header) {
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Whether the refreshable view is scrolled to its top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view is scrolled to its end, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) {
					header.setLastUpdatedLabel(label);
				}
				if (includeEnd) {
					footer.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) {
					header.setPullLabel(label);
				}
				if (includeEnd) {
					footer.setPullLabel(label);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) {
					header.setRefreshingLabel(label);
				}
				if (includeEnd) {
					footer.setRefreshingLabel(label);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) {
					header.setReleaseLabel(label);
				}
				if (includeEnd) {
					footer.setReleaseLabel(label);
				}
			}
		};
	}

	/** True while a pull or refresh from the top is on. */
	public final boolean isHeaderShown() {
		return pullFrom == START;
	}

	/** True while a pull or refresh from the bottom is on. */
	public final boolean isFooterShown() {
		return pullFrom == END;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		pullFrom = NONE;
		header.reset();
		footer.reset();
	}

	/** Starts a refresh from the top, as a pull down would, and calls the listener. */
	public final void autoRefresh() {
		if (!refreshing) {
			pullFrom = START;
			startRefresh();
		}
	}

	private void startRefresh() {
		refreshing = true;
		(pullFrom == START ? header : footer).refreshing();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (pullFrom == START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !refreshing && startsPull(ev);
	}

	/** Follows a touch from its down; true once it is a pull that the mode and the list's scroll allow. */
	private boolean startsPull(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullFrom = NONE;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pullFrom == NONE) {
			float dy = ev.getY() - downY;
			if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
				pullFrom = START;
			} else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
				pullFrom = END;
			}
		}
		return pullFrom != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		if (!startsPull(ev)) {
			return ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE;
		}
		float pulled = Math.abs(ev.getY() - downY);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			(pullFrom == START ? header : footer).pulling(pulled >= threshold);
			break;
		case MotionEvent.ACTION_UP:
			if (pulled >= threshold) {
				startRefresh();
			} else {
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			onRefreshComplete();
			break;
		}
		return true;
	}
}
