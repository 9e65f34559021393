/*
 * Fleet notice rows with the icon hidden: title, summary text, and the creation date formatted as
 * month-day.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.privibex.mobile.util.DateUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 车队公告：标题、内容摘要、发布日期
 */
public class NoticeListAdapter extends RowAdapter<HashMap<String, String>> {

	public NoticeListAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	protected void bind(Row row, HashMap<String, String> item) {
		row.icon.setVisibility(View.GONE);
		row.name.setText(item.get("title"));
		row.desc.setText(item.get("descp"));
		String date = item.get("createdate");
		// createdate is parsed as a long for DateUtils.formatTime; an empty value leaves the
		// status blank.
		row.status.setText(TextUtils.isEmpty(date) ? "" : DateUtils.formatTime(Long.parseLong(date), "MM-dd"));
	}
}
