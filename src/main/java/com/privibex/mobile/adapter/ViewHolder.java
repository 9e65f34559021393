/*
 * Caches child views by id for one row root and hangs itself on that root's tag. fromView reuses a
 * holder already on the tag; otherwise bind moves this instance to the new root, and a different
 * root clears the cache so ids resolve against the new row.
 */
package com.privibex.mobile.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 通用的列表行控件缓存：挂在行的 tag 上，按 id 缓存 findViewById 的结果。
 */
public class ViewHolder {
	private final SparseArray<View> views = new SparseArray<View>();
	private View root;

	public ViewHolder(View root) {
		this.root = root;
	}

	/** 行上已挂着缓存就用它，否则把自己挂上 */
	public ViewHolder fromView(View view) {
		Object tag = view.getTag();
		if (tag instanceof ViewHolder) {
			return (ViewHolder) tag;
		}
		return bind(view);
	}

	/** 改为缓存这一行的控件 */
	public ViewHolder bind(View view) {
		if (root != view) {
			views.clear();
		}
		root = view;
		view.setTag(this);
		return this;
	}

	public View getView(int id) {
		// A lookup that finds nothing stores null, which reads back as a miss, so that id is
		// searched again on the next call.
		View v = views.get(id);
		if (v == null) {
			v = root.findViewById(id);
			views.put(id, v);
		}
		return v;
	}

	public View findView(int id) {
		return getView(id);
	}
}
