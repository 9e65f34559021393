/*
 * Shows one place on an AMap MapView with a marker at zoom 16. With the "item" extra (PoiBean) it
 * fills in name, address and a phone button. With only "point" (LatLonPoint) it hides the detail
 * panel and shows the bare position. The MapView's lifecycle calls are forwarded from the
 * activity's.
 */
package com.privibex.mobile.activity.v2new;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.PoiBean;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

/**
 * 车店详情：地图上标出车店，显示名称、地址、电话，可拨打电话。
 * 列表项点击传 "item"（PoiBean），"地图"按钮只传 "point"（LatLonPoint）。
 */
public class BikeStoreDetailActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.bmapView)
	private MapView mapView;
	@ViewInject(R.id.ll_detail)
	private LinearLayout ll_detail;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_tel)
	private Button btn_tel;
	/**
	 * Null when the screen was opened with "point" only.
	 */
	private PoiBean item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_v2_store_detail);
		ViewUtils.inject(this);
		// MapView must receive onCreate with the saved state before getMap is used; onResume,
		// onPause and onDestroy below are forwarded the same way.
		mapView.onCreate(savedInstanceState);
		btn_back.setOnClickListener(this);
		btn_tel.setOnClickListener(this);
		item = (PoiBean) getIntent().getSerializableExtra("item");
		LatLng latLng;
		if (item != null) {
			latLng = new LatLng(item.getLat(), item.getLon());
			tv_name.setText(item.getTitle());
			tv_address.setText(item.getAddress());
			// With no phone number the button reads "暂无电话" and is disabled, so the tv_tel click
			// case is not reached.
			boolean hasTel = !TextUtils.isEmpty(item.getTel());
			btn_tel.setText(hasTel ? "电话：" + item.getTel() : "暂无电话");
			btn_tel.setEnabled(hasTel);
		} else {
			LatLonPoint point = getIntent().getParcelableExtra("point");
			latLng = new LatLng(point.getLatitude(), point.getLongitude());
			ll_detail.setVisibility(View.GONE);
		}
		AMap aMap = mapView.getMap();
		// In point-only mode the marker gets an empty title.
		aMap.addMarker(new MarkerOptions().position(latLng).title(item == null ? "" : item.getTitle()));
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_tel:
			// Left button is "取消", right is "呼叫"; only the right action passes the number to
			// PublicUtil.callTel after dismissing.
			new ConfirmDialog(context, item.getTel(), "取消", "呼叫", new BaseConfirmDialog.OnActionClickListener() {

				@Override
				public void onActionRight(BaseConfirmDialog dialog) {
					dialog.dismiss();
					PublicUtil.callTel(context, item.getTel());
				}

				@Override
				public void onActionLeft(BaseConfirmDialog dialog) {
					dialog.dismiss();
				}
			}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is torn down before the activity's own onDestroy.
		mapView.onDestroy();
		super.onDestroy();
	}
}
