/*
 * Pending-approval rows: avatar, the name from RowAdapter.name, and then either the signature with
 * a join-confirm label for type 1 or the phone with an unconfirmed label.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.valdelin.mobile.R;

import java.util.List;

/**
 * 待审核的人：入队申请（type 1）或待确认的活动报名（type 0）
 */
public class ApplyUserAdapter extends RowAdapter<ArrayMap<String, String>> {

	/**
	 * Any value other than 1 takes the activity-signup branch.
	 */
	private int type;

	public ApplyUserAdapter(Context context, List<ArrayMap<String, String>> list, int type) {
		super(context, list);
		this.type = type;
	}

	@Override
	protected void bind(Row row, ArrayMap<String, String> item) {
		loadIcon(row.icon, item.get("photo"), R.drawable.tongxl_qytouxiang);
		row.name.setText(name(item));
		row.desc.setText(type == 1 ? item.get("signature") : item.get("phone"));
		row.status.setText(type == 1 ? R.string.tv_group_status_conffirm : R.string.tv_active_no_affirm);
	}
}
