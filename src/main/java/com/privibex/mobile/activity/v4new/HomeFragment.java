package com.privibex.mobile.activity.v4new;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/**
 * 首页：我的骑行汇总（次数、总里程、总时长），登录和骑行结束时写在 Privibex_constant 里
 */
public class HomeFragment extends Fragment {
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v4_tab_page, container, false);
		((TextView) view.findViewById(R.id.text_title)).setText(R.string.v4_tab_home);
		listView = (ListView) view.findViewById(R.id.lv_page);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showTotals();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showTotals();
		}
	}

	private void showTotals() {
		String[] rows = { getString(R.string.v4_home_rides, Privibex_constant.cs),
				getString(R.string.v4_home_mileage, Privibex_constant.zlc),
				getString(R.string.v4_home_time, MyTools.fromTimetoString(Privibex_constant.ys)) };
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
