/*
 * Member rows: avatar with a default image, the name from RowAdapter.name, the signature, and the
 * role label from type.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.valdelin.mobile.R;

import java.util.List;

/**
 * 车队队员：头像、昵称、签名和身份（队长、管理员、队员）
 */
/* type 是查看人在车队里的身份；列表只读，各身份看到的一样 */
public class MemberListAdapter extends RowAdapter<ArrayMap<String, String>> {

	public MemberListAdapter(Context context, List<ArrayMap<String, String>> list, int type) {
		super(context, list);
	}

	@Override
	protected void bind(Row row, ArrayMap<String, String> item) {
		loadIcon(row.icon, item.get("photo"), R.drawable.tongxl_qytouxiang);
		row.name.setText(name(item));
		row.desc.setText(item.get("signature"));
		row.status.setText(role(item.get("type")));
	}
}
