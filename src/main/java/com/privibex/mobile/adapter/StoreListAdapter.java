/*
 * Fills one store row from a string map: the icon from "cic", the name, one line joining the
 * follow count with the description, and a status label that only mode 0 can set.
 */
package com.privibex.mobile.adapter;

import android.content.Context;

import com.valdelin.mobile.R;

import java.util.HashMap;
import java.util.List;

/**
 * 车店列表（R.layout.item_member）：店标、店名、关注人数和简介；我的车店（mode 0）还显示审核中、申请中或店主
 */
public class StoreListAdapter extends RowAdapter<HashMap<String, String>> {
	/** 0 我的车店，1 附近，2 搜索 */
	private int mode;

	public StoreListAdapter(Context context, List<HashMap<String, String>> list, int mode) {
		super(context, list);
		this.mode = mode;
	}

	/**
	 * Sets every view on each call, status included, so a reused row never keeps the previous
	 * store's text; a missing "describes" key gives null, which the string concatenation prints as
	 * "null".
	 */
	@Override
	protected void bind(Row row, HashMap<String, String> item) {
		loadIcon(row.icon, item.get("cic"), R.drawable.chedui_morentu);
		row.name.setText(item.get("name"));
		row.desc.setText(context.getString(R.string.tv_store_follow_count, item.get("count")) + "  " + item.get("describes"));
		String status = "";
		// Order matters: status "0" is checked first, so a store with status "0" and type "100"
		// shows the checking label; modes 1 and 2 always leave the label empty.
		if (mode == 0) {
			if ("0".equals(item.get("status"))) {
				status = context.getString(R.string.tv_store_status_checking);
			} else if ("100".equals(item.get("type"))) {
				status = context.getString(R.string.tv_store_status_applying);
			} else if ("0".equals(item.get("type"))) {
				status = context.getString(R.string.tv_store_owner);
			}
		}
		row.status.setText(status);
	}
}
