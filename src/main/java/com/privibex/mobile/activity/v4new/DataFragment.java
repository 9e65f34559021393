package com.privibex.mobile.activity.v4new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据：本机保存的每次骑行（开始时间、里程），最近的在前
 */
public class DataFragment extends Fragment {
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(R.string.v4_tab_data);
		TextView empty = (TextView) view.findViewById(R.id.tv_page_empty);
		empty.setText(R.string.v4_data_empty);
		listView = (ListView) view.findViewById(R.id.lv_page);
		listView.setEmptyView(empty);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showRides();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showRides();
		}
	}

	private void showRides() {
		List<String> rows = new ArrayList<String>();
		for (SportsDataBean ride : new DataHelper(getActivity()).getSportsData(Privibex_constant.uid)) {
			rows.add(0, getString(R.string.v4_data_row, ride.getStarttime(), ride.getMileage()));
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
