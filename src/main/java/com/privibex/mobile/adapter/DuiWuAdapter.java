/*
 * Rows for my fleets, using a ViewHolder. Each row shows the fleet name and its description, or a
 * placeholder when the description is blank. A captain badge appears only when type is "0", and a
 * label shows whether a road book has been imported, depending on whether rid is empty.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelin.mobile.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我的车队列表（GroupBikeFragment）：车队名称、简介，队长（type 为 "0"）显示"队长"，未导入路书的显示提示。
 */
public class DuiWuAdapter extends BaseListAdapter<HashMap<String, String>> {

	public DuiWuAdapter(Context context, List<HashMap<String, String>> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			// Inflated with a null parent, so the layout params on the XML root are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_duiwu, null);
			vh = new ViewHolder();
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_typename);
			vh.tv_lushu = (TextView) convertView.findViewById(R.id.tv_lushu);
			// The holder is stored as the tag, so recycled rows skip the findViewById calls.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		vh.tv_name.setText(map.get("name"));
		String desc = map.get("desc");
		vh.tv_desc.setText(TextUtils.isEmpty(desc) ? "暂无简介" : desc);
		// The badge is set to GONE rather than INVISIBLE, so it takes no space for non-captains.
		vh.tv_type.setVisibility("0".equals(map.get("type")) ? View.VISIBLE : View.GONE);
		// A missing rid and an empty rid both count as not imported.
		vh.tv_lushu.setText(TextUtils.isEmpty(map.get("rid")) ? "未导入路书" : "已导入路书");
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_desc;
		TextView tv_type;
		TextView tv_lushu;
	}
}
