/*
 * Fleet rows on RowAdapter: badge image, name, member count followed by the description, and a
 * status text chosen by priority.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.valdelin.mobile.R;

import java.util.List;

/**
 * 车队列表（我的车队 / 城市车队）：队徽、名称、人数和简介；我的车队还显示审核状态或我的身份
 */
public class GroupListAdapter extends RowAdapter<ArrayMap<String, String>> {

	/** 0 我的车队，1 城市车队 */
	private int listType;

	public GroupListAdapter(Context context, List<ArrayMap<String, String>> list, int listType) {
		super(context, list);
		this.listType = listType;
	}

	@Override
	protected void bind(Row row, ArrayMap<String, String> item) {
		loadIcon(row.icon, item.get("cic"), R.drawable.chedui_morentu);
		row.name.setText(item.get("name"));
		row.desc.setText(context.getString(R.string.tv_member_count, item.get("count")) + "  " + item.get("describes"));
		// The order matters. Status "0" (applying) comes before type "100" (awaiting
		// confirmation), and the viewer's role shows only in the my-fleet list (listType 0). In
		// every other case the status stays empty, for example for a city-list row with type "99".
		String status = "";
		if ("0".equals(item.get("status"))) {
			status = context.getString(R.string.tv_group_status_applying);
		} else if ("100".equals(item.get("type"))) {
			status = context.getString(R.string.tv_group_status_conffirm);
		} else if (listType == 0) {
			status = role(item.get("type"));
		}
		row.status.setText(status);
	}
}
