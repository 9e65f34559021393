/*
 * Base adapter that keeps a context and a list and answers count, item and id from them;
 * subclasses only supply getView.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 一个列表的适配器：context 和数据，行数和每行的数据；行的样子由子类的 getView 给出
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;

	protected BaseListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view does not ask for any item.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered.
		return position;
	}
}
