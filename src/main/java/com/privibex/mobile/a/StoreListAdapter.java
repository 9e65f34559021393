package com.privibex.mobile.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privibex.mobile.adapter.ViewHolder;
import com.squareup.picasso.Picasso;
import com.valdelin.mobile.R;

import java.util.HashMap;
import java.util.List;

/**
 * 车店列表（R.layout.item_member）：店标、店名、关注人数和简介；我的车店（mode 0）还显示审核中、申请中或店主
 */
public class StoreListAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> list;
	/** 0 我的车店，1 附近，2 搜索 */
	private int mode;

	public StoreListAdapter(Context context, List<HashMap<String, String>> list, int mode) {
		this.context = context;
		this.list = list;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member, parent, false);
		}
		ViewHolder holder = new ViewHolder(convertView).fromView(convertView);
		HashMap<String, String> item = list.get(position);
		ImageView icon = (ImageView) holder.getView(R.id.iv_icon);
		if (TextUtils.isEmpty(item.get("cic"))) {
			icon.setImageResource(R.drawable.chedui_morentu);
		} else {
			Picasso.with(context).load("http://api.example:800/" + item.get("cic")).placeholder(R.drawable.chedui_morentu)
					.centerCrop().resize(100, 100).into(icon);
		}
		((TextView) holder.getView(R.id.tv_name)).setText(item.get("name"));
		((TextView) holder.getView(R.id.tv_desc)).setText(context.getString(R.string.tv_store_follow_count, item.get("count"))
				+ "  " + item.get("describes"));
		String status = "";
		if (mode == 0) {
			if ("0".equals(item.get("status"))) {
				status = context.getString(R.string.tv_store_status_checking);
			} else if ("100".equals(item.get("type"))) {
				status = context.getString(R.string.tv_store_status_applying);
			} else if ("0".equals(item.get("type"))) {
				status = context.getString(R.string.tv_store_owner);
			}
		}
		((TextView) holder.getView(R.id.tv_status)).setText(status);
		return convertView;
	}
}
