/*
 * Confirmed signup rows: avatar, name, phone, and a status text that depends on isSign.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已确认的活动报名人；活动开启签到（isSign "1"）时显示各人的签到状态
 */
public class PairListAdapter extends RowAdapter<ArrayMap<String, String>> {

	private String isSign;

	public PairListAdapter(Context context, List<ArrayMap<String, String>> list, String isSign) {
		super(context, list);
		this.isSign = isSign;
	}

	/** 列表中所有人的 uid */
	public ArrayList<String> getUids() {
		// Uids are collected in list order, and a row without a uid adds null.
		ArrayList<String> uids = new ArrayList<String>();
		for (ArrayMap<String, String> item : list) {
			uids.add(item.get("uid"));
		}
		return uids;
	}

	@Override
	protected void bind(Row row, ArrayMap<String, String> item) {
		loadIcon(row.icon, item.get("photo"), R.drawable.tongxl_mrtouxiang);
		row.name.setText(name(item));
		row.desc.setText(item.get("phone"));
		// Only isSign "1" shows check-in state: checksign "1" means signed in, "2" means signed
		// out, and any other value means not signed. With any other isSign, every row shows
		// confirmed.
		if ("1".equals(isSign)) {
			String sign = item.get("checksign");
			row.status.setText("1".equals(sign) ? R.string.tv_sign_in_done
					: "2".equals(sign) ? R.string.tv_sign_out_done : R.string.tv_sign_none);
		} else {
			row.status.setText(R.string.tv_active_confirmed);
		}
	}
}
