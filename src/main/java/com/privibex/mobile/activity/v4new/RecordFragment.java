package com.privibex.mobile.activity.v4new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录：本机保存的我的路书（名称、日期），最新的在前
 */
public class RecordFragment extends Fragment {
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(R.string.v4_tab_record);
		TextView empty = (TextView) view.findViewById(R.id.tv_page_empty);
		empty.setText(R.string.v4_record_empty);
		listView = (ListView) view.findViewById(R.id.lv_page);
		listView.setEmptyView(empty);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showBooks();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showBooks();
		}
	}

	private void showBooks() {
		List<String> rows = new ArrayList<String>();
		for (LuShuBean book : new DataHelper(getActivity()).getBookRoadDetailsById(0, Privibex_constant.uid, null, null, 0)) {
			rows.add(book.getName() + "　" + book.getDate());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
