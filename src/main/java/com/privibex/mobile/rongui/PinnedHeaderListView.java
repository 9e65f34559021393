/*
 * A ListView that draws an extra header view over its top rows. The header is measured and laid
 * out along with the list but is never a child; dispatchDraw paints it after the rows.
 * refreshHeader runs on every scroll and layout. It asks the adapter's SectionIndexer which
 * section the first visible row belongs to, writes that title into the header's TextView, and
 * shifts the header up as the next section's first row reaches it.
 */
package com.privibex.mobile.rongui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 首字母标题固定在顶部的列表（通讯录）：适配器实现 SectionIndexer 时，顶部画出第一个可见项所在分组的
 * 标题（setPinnedHeaderView 给的视图，文字写进它的第一个 TextView），下一分组上来时把它顶出去
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener
{
	/**
	 * This view is drawn by hand in dispatchDraw and is never added as a child.
	 */
	private View header;
	/**
	 * The first TextView found depth-first in the header. When it is null the title text is never
	 * updated.
	 */
	private TextView headerText;
	private boolean headerVisible;
	/**
	 * A vertical shift of zero or less, applied when the header is drawn.
	 */
	private int headerOffset;

	public PinnedHeaderListView(Context context)
	{
		this(context, null);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The list listens to its own scrolling. A later setOnScrollListener call replaces this
		// listener and stops header updates while scrolling.
		setOnScrollListener(this);
	}

	public void setPinnedHeaderView(View view)
	{
		header = view;
		headerText = findText(view);
		// requestLayout makes onMeasure and onLayout size and place the new header.
		requestLayout();
	}

	/**
	 * Returns v itself when it is a TextView; otherwise it searches the children in order,
	 * depth-first.
	 */
	private static TextView findText(View v)
	{
		if (v instanceof TextView)
			return (TextView) v;
		if (v instanceof ViewGroup)
		{
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
			{
				TextView t = findText(g.getChildAt(i));
				if (t != null)
					return t;
			}
		}
		return null;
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
		// Drawing after the rows makes the header cover them. The translation by headerOffset
		// pushes it upward.
		if (headerVisible)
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
		ListAdapter adapter = getAdapter();
		// Resetting first means every early return below leaves the header hidden.
		headerVisible = false;
		if (header == null || !(adapter instanceof SectionIndexer) || getChildCount() == 0)
			return;
		SectionIndexer indexer = (SectionIndexer) adapter;
		int pos = getFirstVisiblePosition();
		int section = indexer.getSectionForPosition(pos);
		Object[] sections = indexer.getSections();
		if (section < 0 || sections == null || section >= sections.length)
			return;
		String title = String.valueOf(sections[section]);
		// The header is remeasured only when the title changes. It keeps its previous height as an
		// exact spec and takes the current width.
		if (headerText != null && !title.contentEquals(headerText.getText()))
		{
			headerText.setText(title);
			header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(header.getMeasuredHeight(), MeasureSpec.EXACTLY));
			header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
		}
		headerVisible = true;
		// 下一分组的第一项到达固定标题底部时，固定标题随之上移
		headerOffset = 0;
		// next is the child index of the next section's first row, counted from the first visible
		// row. It is -1 on the last section.
		int next = section + 1 < sections.length ? indexer.getPositionForSection(section + 1) - pos : -1;
		// Example: pos 10, next section starts at 13, so next is 3. If that child's top is 20 and
		// the header is 40 tall, the offset is -20 and the header is drawn from -20 to 20.
		if (next > 0 && next < getChildCount())
		{
			int top = getChildAt(next).getTop();
			if (top < header.getHeight())
				headerOffset = top - header.getHeight();
		}
		invalidate();
	}
}
