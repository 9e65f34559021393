/*
 * Ride history tab. Each time rows() runs it reads the stored rides for the current uid from
 * DataHelper and formats each as a line with its start time and mileage.
 */
package com.privibex.mobile.activity.v4new;

import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据：本机保存的每次骑行（开始时间、里程），最近的在前
 */
public class DataFragment extends ListTabFragment {

	/**
	 * super receives the tab title string and the message shown when there are no rows.
	 */
	public DataFragment() {
		super(R.string.v4_tab_data, R.string.v4_data_empty);
	}

	/**
	 * Inserting each ride at index 0 reverses the stored order: rides read as A, B, C become C, B,
	 * A.
	 */
	@Override
	List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (SportsDataBean ride : new DataHelper(getActivity()).getSportsData(Privibex_constant.uid)) {
			rows.add(0, getString(R.string.v4_data_row, ride.getStarttime(), ride.getMileage()));
		}
		return rows;
	}
}
