/*
 * Abstract tab page that shows a title and a one-column list of strings supplied by a subclass
 * through rows(). onCreateView inflates the shared page layout, sets the title and, when an
 * empty-hint id is given, wires the empty view. onResume and onHiddenChanged then rebuild the
 * adapter from rows(), so the list is read again each time the page resumes or is un-hidden in a
 * fragment transaction.
 */
package com.privibex.mobile.activity.v4new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.mobile.R;

import java.util.List;

/**
 * 新版主界面的列表标签页（首页、数据、记录）：标题和一列文字，每次显示时重读
 */
abstract class ListTabFragment extends Fragment {
	private final int titleId;
	private final int emptyId;
	private ListView listView;

	/** emptyId 为 0：不显示空列表提示 */
	ListTabFragment(int titleId, int emptyId) {
		this.titleId = titleId;
		this.emptyId = emptyId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(titleId);
		listView = (ListView) view.findViewById(R.id.lv_page);
		// Zero skips both the hint text and setEmptyView, so an empty list then shows a blank
		// page.
		if (emptyId != 0) {
			TextView empty = (TextView) view.findViewById(R.id.tv_page_empty);
			empty.setText(emptyId);
			listView.setEmptyView(empty);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showRows();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showRows();
		}
	}

	/**
	 * A new ArrayAdapter is built on every call instead of updating the old one. It relies on
	 * listView from onCreateView, so it may only run after the view exists.
	 */
	private void showRows() {
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows()));
	}

	/** 这一页的行 */
	abstract List<String> rows();
}
