/*
 * Expandable list for choosing tracks. Group 0 holds copies of the selected tracks, and the later
 * groups hold month lists whose items carry an ischeck flag. A click on a child row calls toggle.
 * toggle either removes the track by id from group 0 and clears ischeck on every matching month
 * item, or marks the item and adds a copy to group 0 while fewer than MAX_COUNT are selected.
 * After each change it rewrites group 0's header count, refreshes the list and clicks the
 * activity's static right button.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privibex.mobile.activity.v2new.SportDataSelectActivity;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 选择轨迹（SportDataSelectActivity）：第 0 组是已选的轨迹（最多 15 条），后面是所选月份的轨迹。
 * 点一条轨迹选中或取消，已选组和月份组里的 ischeck 跟着改。
 */
public class SportDataAdapter extends BaseExpandableListAdapter {
	/**
	 * Limit for group 0; toggle refuses a new selection once group 0 holds this many tracks.
	 */
	public static final int MAX_COUNT = 15;

	private Context context;
	private List<HashMap<String, String>> groups;
	private List<List<HashMap<String, String>>> children;
	private LayoutInflater inflater;
	/**
	 * Type 1 shows the checkboxes and other values hide them, but rows still toggle on click.
	 */
	private int type;

	public SportDataAdapter(Context context, List<HashMap<String, String>> groups,
			List<List<HashMap<String, String>>> children, LayoutInflater inflater, int type) {
		this.context = context;
		this.groups = groups;
		this.children = children;
		this.inflater = inflater;
		this.type = type;
	}

	/** 选中或取消一条轨迹 */
	void toggle(int groupPosition, int childPosition) {
		// Index 0 of children is the selected group, so groups and children have to stay aligned
		// by index.
		List<HashMap<String, String>> selected = children.get(0);
		HashMap<String, String> item = children.get(groupPosition).get(childPosition);
		String id = item.get("id");
		// A click in group 0 always deselects, and so does a click on a checked month item. Items
		// are matched by id because group 0 holds copies, not the month maps themselves.
		if (groupPosition == 0 || "1".equals(item.get("ischeck"))) {
			// Every entry with this id is removed, so duplicates go as well.
			for (Iterator<HashMap<String, String>> it = selected.iterator(); it.hasNext();) {
				if (id.equals(it.next().get("id"))) {
					it.remove();
				}
			}
			// Starts at 1 to skip the selected group, and the same track is cleared in each month
			// where it appears.
			for (int g = 1; g < children.size(); g++) {
				for (HashMap<String, String> map : children.get(g)) {
					if (id.equals(map.get("id"))) {
						map.put("ischeck", "0");
					}
				}
			}
		} else if (selected.size() >= MAX_COUNT) {
			// For example, with 15 selected, a click on an unchecked item only shows this toast
			// and leaves the header and the list unchanged.
			MyTools.showToast(context, R.string.toast_gj_max_tip);
			return;
		} else {
			item.put("ischeck", "1");
			// A copy is added, so later changes to the month item's map do not change the selected
			// entry.
			selected.add(new HashMap<String, String>(item));
		}
		// The header becomes the label plus a count, for example （3/15） with three tracks
		// selected.
		groups.get(0).put("left", context.getString(R.string.tv_select_gj) + "（" + selected.size() + "/" + MAX_COUNT + "）");
		notifyDataSetChanged();
		// 让页面按已选条数重新设置确定按钮
		SportDataSelectActivity.rightButton.performClick();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group, which fits hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.header, null);
		}
		HashMap<String, String> group = groups.get(groupPosition);
		((TextView) convertView.findViewById(R.id.text)).setText(group.get("left"));
		((TextView) convertView.findViewById(R.id.tv_right)).setText(group.get("right"));
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sport_select, null);
		}
		ViewHolder holder = new ViewHolder(convertView).fromView(convertView);
		// Fields are read from the map as strings. time is parsed as a decimal and cut to whole
		// seconds, so "125.7" becomes 125, and an empty value shows zero.
		HashMap<String, String> map = children.get(groupPosition).get(childPosition);
		((TextView) holder.getView(R.id.tv_date)).setText(map.get("date"));
		((TextView) holder.getView(R.id.tv_km)).setText(map.get("mile") + "km");
		// time 为秒数
		String time = map.get("time");
		((TextView) holder.getView(R.id.tv_haoshi)).setText(MyTools.fromTimetoString(TextUtils.isEmpty(time) ? 0 : (long) Double.parseDouble(time)));
		CheckBox check = (CheckBox) holder.getView(R.id.cb_check);
		check.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
		// Group 0 rows always appear checked because they are the selection itself.
		check.setChecked(groupPosition == 0 || "1".equals(map.get("ischeck")));
		// A new listener is set on each bind because a recycled view must capture its current
		// group and child positions.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggle(groupPosition, childPosition);
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
