// Replacement for the XListView widget: a ListView with a pull-down-to-refresh header and a
// pull-up (or tap) to load-more footer. autoRefresh() starts a refresh from code; stopRefresh() and
// stopLoadMore() end them.
package me.maxwin.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header, footer;
	private final int threshold;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true, pullLoadEnable, refreshing, loading;
	private String refreshTime = "";
	private float lastY = -1, pulledDown, pulledUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int pad = threshold / 4;
		footer.setPadding(pad, pad, pad, pad);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		showHeader(0);
		showFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		showHeader(refreshing ? threshold : 0);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		showFooter();
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
	}

	/** Starts a refresh from code, as a pull down would, and calls onRefresh. */
	public void autoRefresh() {
		if (!refreshing) {
			refreshing = true;
			showHeader(threshold);
			if (listener != null) {
				listener.onRefresh();
			}
		}
	}

	public void stopRefresh() {
		refreshing = false;
		showHeader(0);
	}

	public void stopLoadMore() {
		loading = false;
		showFooter();
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading) {
			loading = true;
			showFooter();
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void showHeader(float height) {
		String text = refreshing ? "正在刷新..." : height >= threshold ? "松开刷新数据" : "下拉刷新";
		if (!TextUtils.isEmpty(refreshTime)) {
			text += "\n最后更新: " + refreshTime;
		}
		header.setText(text);
		int h = pullRefreshEnable ? (int) height : 0;
		// Height changes at once here; the widget's own header and footer slide back with a
		// Scroller animation.
		setHeight(header, h);
		header.setVisibility(h > 0 ? VISIBLE : INVISIBLE);
	}

	private void showFooter() {
		footer.setText(loading ? "正在加载..." : pulledUp >= threshold ? "松开载入更多" : "查看更多");
		footer.setVisibility(pullLoadEnable ? VISIBLE : GONE);
		setHeight(footer, pullLoadEnable ? LayoutParams.WRAP_CONTENT : 0);
	}

	/** Changes the height in place: new LayoutParams would lose the list's header/footer view type, and the row would be recycled as an item. */
	private static void setHeight(View v, int h) {
		LayoutParams lp = (LayoutParams) v.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, h);
		}
		lp.height = h;
		v.setLayoutParams(lp);
	}

	private boolean atTop() {
		return getChildCount() == 0 || getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		return getChildCount() == 0 || getLastVisiblePosition() >= getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulledDown = pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			if (pullRefreshEnable && !refreshing && atTop() && (pulledDown > 0 || dy > 0)) {
				pulledDown = Math.max(0, pulledDown + dy / 1.8f);
				showHeader(pulledDown);
				return true;
			}
			if (pullLoadEnable && !loading && atBottom() && (pulledUp > 0 || dy < 0)) {
				pulledUp = Math.max(0, pulledUp - dy / 1.8f);
				showFooter();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean refresh = pulledDown >= threshold, load = pulledUp >= threshold;
			pulledDown = pulledUp = 0;
			if (refresh && ev.getAction() == MotionEvent.ACTION_UP) {
				autoRefresh();
			} else if (!refreshing) {
				showHeader(0);
			}
			if (load && ev.getAction() == MotionEvent.ACTION_UP) {
				startLoadMore();
			} else {
				showFooter();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
