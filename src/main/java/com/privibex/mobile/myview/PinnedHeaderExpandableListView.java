/*
 * Expandable list that draws a listener-supplied header over its top, showing the group of the
 * first visible row. It registers itself as its own scroll listener, so another
 * setOnScrollListener call replaces it and stops header updates. refreshHeader runs on each scroll
 * and layout. It asks the listener to fill the header only when the group changes and works out an
 * offset that pushes the header up as the next group's row approaches. The header is never added
 * as a child, so it is measured, laid out and drawn by hand here and gets no touch events.
 */
package com.privibex.mobile.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题固定在顶部的 ExpandableListView：顶部画出监听器给的标题，内容是第一个可见项所在的组，
 * 下一组的标题滚上来时把它顶出去
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener
{
	private OnHeaderUpdateListener listener;
	private View header;
	/**
	 * -1 means no group is shown yet. Setting a listener resets it, so the new header is filled on
	 * the next refresh.
	 */
	private int headerGroup = -1;
	private int headerOffset;

	public PinnedHeaderExpandableListView(Context context)
	{
		this(context, null);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener)
	{
		this.listener = listener;
		// getPinnedHeader is called once per listener, and that one view is refilled for every
		// group.
		header = listener == null ? null : listener.getPinnedHeader();
		headerGroup = -1;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (header != null)
			measureChild(header, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (header != null)
		{
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
			refreshHeader();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (header != null && headerGroup != -1)
		{
			canvas.save();
			canvas.translate(0, headerOffset);
			header.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		refreshHeader();
	}

	private void refreshHeader()
	{
		if (header == null || getChildCount() == 0)
			return;
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		// A group of -1 skips the refill, and storing it below hides the header in dispatchDraw.
		if (group != headerGroup && group != -1)
		{
			listener.updatePinnedHeader(header, group);
			header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(header.getMeasuredHeight(), MeasureSpec.EXACTLY));
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
		headerGroup = group;
		// 下一组的标题到达固定标题底部时，固定标题随之上移
		headerOffset = 0;
		// This gives the child index of the next group's row; e.g. first = 10 and that row at flat
		// position 13 gives child 3.
		int next = getFlatListPosition(getPackedPositionForGroup(group + 1)) - first;
		if (next > 0 && next < getChildCount())
		{
			int top = getChildAt(next).getTop();
			// For example, with a header height of 60 and the next row's top at 40, the offset is
			// -20, so the header is drawn 20 pixels higher.
			if (top < header.getHeight())
				headerOffset = top - header.getHeight();
		}
		// Invalidating makes dispatchDraw repaint the header at its new group and offset.
		invalidate();
	}

	public interface OnHeaderUpdateListener
	{
		View getPinnedHeader();

		void updatePinnedHeader(View view, int firstVisibleGroupPos);
	}
}
