/*
 * Feeds an expandable list in which each group is a month and each child is one record. Group
 * strings in groupData are date-times in yyyy-MM-dd HH:mm:ss form, and the children of group i are
 * the maps in childData.get(i), read by the keys "date", "mile" and "time". Each header shows its
 * month together with the number of children and their summed mileage, and each child row shows
 * its date, distance and formatted duration.
 */
package com.privibex.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class DeviceHisAdapter extends BaseExpandableListAdapter {
	private List<String> groupData = new ArrayList<String>();
	/**
	 * This list runs parallel to groupData, so it must hold an entry for every group index, since
	 * each index is used to fetch that group's child list.
	 */
	private List<List<HashMap<String, String>>> childData = new ArrayList<List<HashMap<String, String>>>();
	private LayoutInflater inflater;

	public DeviceHisAdapter(Context ctx, List<SportsDataBean> data) {

	}

	public DeviceHisAdapter(Context ctx, List<String> groupData,
			List<List<HashMap<String, String>>> childData) {
		inflater = LayoutInflater.from(ctx);
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// A child's stored yyyy-MM-dd HH:mm:ss date is shown without the year, as month-day
		// followed by the time.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
		HashMap<String, String> map = childData.get(groupPosition).get(
				childPosition);
		ViewHolder holder;
		String start_end_time;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_devicehis_layout,
					null);
			holder = new ViewHolder();
			holder.tv_haoshi = (TextView) convertView
					.findViewById(R.id.tv_haoshi);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_km = (TextView) convertView.findViewById(R.id.tv_km);
			convertView.setTag(holder);
			// Stores the group and child positions under view-id keys. These tags are set only
			// when a new row is inflated, not when a row is reused.
			convertView.setTag(R.id.tv_km, groupPosition);
			convertView.setTag(R.id.tv_upload, childPosition);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty or missing date clears the text. A date that fails to parse is logged and
		// leaves tv_date with whatever text the view already had.
		try {
			if (TextUtils.isEmpty(map.get("date"))) {
				holder.tv_date.setText("");
			} else {
				Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(map.get("date"));
				start_end_time = sdf2.format(endDate);
				holder.tv_date.setText(sdf.format(endDate) + " " + start_end_time);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tv_km.setText(map.get("mile"));
		String haoshi = map.get("time");
		// A missing or empty time counts as 0. A value such as "125.7" is parsed as a double and
		// truncated to 125 before MyTools.fromTimetoString formats it.
		if ("".equals(haoshi) || haoshi == null) {
			haoshi = "0";
		}
		double temp = 0;
		temp = Double.valueOf(haoshi);
		holder.tv_haoshi.setText(MyTools.fromTimetoString((long) temp));
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The group title is parsed from the full date-time and shown in the yyyy年MM月 pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		String title = groupData.get(groupPosition);
		// If the title does not parse, neither header text is set in this call.
		try {
			Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(title);
			String headerText = "" + sdf.format(endDate);
			holder.text.setText(headerText);
			int size = getChildrenCount(groupPosition);
			List<HashMap<String, String>> data = childData.get(groupPosition);
			double summile=0;
			// Sums the mile values of all children and skips empty ones. Children "1.5" and "2.25"
			// give 3.75, shown as "2次 里程:" followed by PublicUtil.keepNumPoint(3.75, 2) and "km".
			for (int i = 0; i < size; i++) {
				if(!TextUtils.isEmpty(data.get(i).get("mile")))
					summile+=Double.parseDouble(data.get(i).get("mile"));
			}
			holder.tv_right.setText(size+"次 里程:"+PublicUtil.keepNumPoint(summile, 2)+"km");
		} catch (ParseException e) {
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class HeaderViewHolder {
		TextView text;
		TextView tv_right;
	}

	class ViewHolder {
		TextView tv_name;
		TextView tv_haoshi;
		TextView tv_date;
		TextView tv_km;
	}

}
