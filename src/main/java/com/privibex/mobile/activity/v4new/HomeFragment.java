/*
 * Home tab showing ride totals. rows() builds three formatted lines from the static counters in
 * Privibex_constant each time it is called.
 */
package com.privibex.mobile.activity.v4new;

import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.Arrays;
import java.util.List;

/**
 * 首页：我的骑行汇总（次数、总里程、总时长），登录和骑行结束时写在 Privibex_constant 里
 */
public class HomeFragment extends ListTabFragment {

	/**
	 * 0 is passed as the empty-message resource because this tab always has three rows.
	 */
	public HomeFragment() {
		super(R.string.v4_tab_home, 0);
	}

	/**
	 * Order is fixed: ride count, total mileage, total time; the time value ys is turned into
	 * display text by MyTools.fromTimetoString.
	 */
	@Override
	List<String> rows() {
		return Arrays.asList(getString(R.string.v4_home_rides, Privibex_constant.cs),
				getString(R.string.v4_home_mileage, Privibex_constant.zlc),
				getString(R.string.v4_home_time, MyTools.fromTimetoString(Privibex_constant.ys)));
	}
}
