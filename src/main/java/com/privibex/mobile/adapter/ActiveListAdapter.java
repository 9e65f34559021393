/*
 * Fleet activity rows on RowAdapter, with the icon hidden, the formatted start time and place as
 * the description, and a state label.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.privibex.mobile.util.DateUtils;
import com.valdelin.mobile.R;

import java.util.List;

/**
 * 车队活动：名称、开始时间和地点、状态（未开始、进行中、已结束）
 */
public class ActiveListAdapter extends RowAdapter<ArrayMap<String, String>> {

	public ActiveListAdapter(Context context, List<ArrayMap<String, String>> list) {
		super(context, list);
	}

	@Override
	protected void bind(Row row, ArrayMap<String, String> item) {
		row.icon.setVisibility(View.GONE);
		row.name.setText(item.get("name"));
		// startdate is parsed as a long for DateUtils.formatTime. An empty value leaves only the
		// two spaces and the place.
		String start = item.get("startdate");
		row.desc.setText((TextUtils.isEmpty(start) ? "" : DateUtils.formatTime(Long.parseLong(start), "yyyy-MM-dd HH:mm"))
				+ "  " + item.get("paddress"));
		// isend takes priority over isstart: a row with both set to "1" shows ended, and a row
		// with neither shows waiting.
		row.status.setText("1".equals(item.get("isend")) ? R.string.tv_active_state_end
				: "1".equals(item.get("isstart")) ? R.string.tv_active_state_going : R.string.tv_active_state_wait);
	}
}
