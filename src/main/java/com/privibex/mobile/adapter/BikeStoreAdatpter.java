/*
 * Binds PoiItem search results to bike_store_item rows, one row per item. Each bind fills the
 * name, address and distance and wires two actions: the phone area opens a ConfirmDialog whose
 * right button calls the number through PublicUtil.callTel, and the plan area opens
 * BikeStoreDetailActivity with the item's point.
 */
package com.privibex.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.privibex.mobile.activity.v2new.BikeStoreDetailActivity;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

import java.util.List;

public class BikeStoreAdatpter extends BaseAdapter {
	private Context context;
	/**
	 * May be null, which getCount reports as zero rows. getItem and getView index it directly, so
	 * they rely on the list calling them only for positions below that count.
	 */
	private List<PoiItem> poiItems;

	public BikeStoreAdatpter(Context context, List<PoiItem> poiItems) {
		this.context = context;
		this.poiItems = poiItems;
	}

	@Override
	public int getCount() {
		return null == poiItems ? 0 : poiItems.size();
	}

	@Override
	public Object getItem(int position) {
		return poiItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bike_store_item, null);
			vh = new ViewHolder();
			vh.ll_phone = (LinearLayout) convertView.findViewById(R.id.ll_tel);
			vh.ll_plan = (LinearLayout) convertView.findViewById(R.id.ll_plan);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			vh.tv_distance = (TextView) convertView.findViewById(R.id.tv_dis);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		final PoiItem poitem = poiItems.get(position);
		final String tel = poitem.getTel();
		final String title = poitem.getTitle();
		// The distance is turned into text by string concatenation, so a value of 350 becomes
		// "350" and is shown as "350m".
		final String dis = poitem.getDistance() + "";
		final String address = poitem.getAdName()+poitem.getSnippet();
		final LatLonPoint point = poitem.getLatLonPoint();
		// Rows are numbered from 1. Position 0 with the title "Shop" shows "1、Shop". With an empty
		// title the int sum is evaluated first, giving "1未知" with no separator.
		vh.tv_title.setText(TextUtils.isEmpty(title) ? position + 1 + "未知"
				: (position + 1) + "、" + title);
		vh.tv_address.setText(TextUtils.isEmpty(address) ? "" : address);
		vh.tv_distance.setText(TextUtils.isEmpty(dis) ? "0km" : dis + "m");
		// A disabled view does not deliver clicks, so a row without a number never opens the call
		// dialog, even though a listener is set below.
		if (!TextUtils.isEmpty(tel))
			vh.ll_phone.setEnabled(true);
		else
			vh.ll_phone.setEnabled(false);

		// Listeners are set on every bind, not only at inflation, because a recycled row must act
		// on the item captured in this call's final locals.
		vh.ll_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmDialog dialog = new ConfirmDialog(context, tel,
						"取消", "呼叫",
						new BaseConfirmDialog.OnActionClickListener() {

							@Override
							public void onActionRight(BaseConfirmDialog ddialog) {
								ddialog.dismiss();
								PublicUtil.callTel(context,tel);
							}

							@Override
							public void onActionLeft(BaseConfirmDialog dialog) {
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});

		vh.ll_plan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BikeStoreDetailActivity.class);
				intent.putExtra("point",point);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_phone;
		LinearLayout ll_plan;
		TextView tv_title;
		TextView tv_address;
		TextView tv_distance;
	}
}
