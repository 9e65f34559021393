/*
 * Shows a device's position on an AMap map and lets the user arm or disarm a circular fence around
 * it. onCreate reads imei, lat, lon and type from the intent, converts the coordinates for the
 * map, places a marker, then posts a query for the current fence. The field type_request (1000 for
 * the query, 1001 for the set order) tells doSuccessResult and doFailResult which request
 * answered. While status is "0" the map stays centred on the device, and the radius comes from the
 * zoom level, kept between 50 m and 100 km. When the fence is armed, the radius and centre sent by
 * the server are drawn as a circle and a dotted line.
 */
package com.privibex.mobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.v2new.DeviceListActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.OffLineMapUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class D1YunGouWeiLanLocationActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapTouchListener {

	private MapView mapView;
	private AMap map;
	private LatLng originLatLng = new LatLng(21.061, 114.834);
	private MarkerOptions markerOptions;
	private Marker marker;
	private String latitude = "21.061", longitude = "114.834";
	private int zoom_level = 16;
	/**
	 * Pixel size of 100 dp, set in onCreate; onCameraChangeFinish uses it as the overlay's
	 * half-size and as the radius in pixels.
	 */
	private int iconBaseSize = 0;
	/**
	 * Fence radius in metres, parsed from the server's paramOne; used only while status is not
	 * "0".
	 */
	private double radius;
	private LatLng offsetLatLng;
	private String radiusStr = "0";
	/**
	 * "0" means unarmed and any other value means armed; it comes from the server's paramTwo and
	 * steers sendWlOrder, onTouch and onCameraChangeFinish.
	 */
	private String status = "0";
	private Polyline polyline;
	private Circle circle;
	/**
	 * Counts camera-settle events while armed, so the view is fitted to the fence only on the
	 * first one.
	 */
	private int count;
	@ViewInject(R.id.btn_back)
	private ImageView backImageView;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.tv_dis)
	private TextView tv_dis;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.text_title)
	private TextView textViewTitle;
	@ViewInject(R.id.iv_wl)
	private ImageView iv_one;
	private String imei;
	private String type;

	private int type_request = 1000;

	/**
	 * Radius in metres sent as paramOne, rewritten on every camera settle while unarmed.
	 */
	private String distance = "1000";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.a_dzwl_location_layout);
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		ViewUtils.inject(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		// The MapView needs the activity's lifecycle calls, which onPause, onResume,
		// onSaveInstanceState and onDestroy below pass on.
		mapView.onCreate(bundle);
		iconBaseSize = DateUtils.dip2px(context, 100);
		// initData must run first because it reads the imei that queryWlStatus posts.
		initData();
		queryWlStatus();
	}

	private void showLocationMarker(LatLng latlng) {
		markerOptions = new MarkerOptions();
		markerOptions.position(latlng);
		markerOptions.perspective(true);
		markerOptions.draggable(true);
		// Anchors the icon near its bottom so that this point, not the icon's centre, sits on the
		// location.
		markerOptions.anchor(0.5f, 0.8f);
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.d1_dingwei1);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
		markerOptions.setFlat(true);
		marker = map.addMarker(markerOptions);
		map.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		map.moveCamera(CameraUpdateFactory.zoomTo(zoom_level));
	}

	/***********************
	 * 方法描述：查询电子围栏状态
	 */
	private void queryWlStatus() {
		showProgressDialog(getString(R.string.dialog_loading));
		type_request = 1000;
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", imei);
		LogUtil.d("type", "result:?" + type);
		// Only type "4" adds the SZWL type filter to the query.
		if ("4".equals(type)) {
			params.addBodyParameter("type", "SZWL");
		}

		httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.findSZWL), params);
	}

	private void initData() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setOnClickListener(this);
		textViewTitle.setText(R.string.text_wl_set);
		btn_right.setText(R.string.btn_text_sf);
		Intent intent = getIntent();
		imei = intent.getStringExtra("imei");
		latitude = intent.getStringExtra("lat");
		longitude = intent.getStringExtra("lon");
		type = intent.getStringExtra("type");
		String[] latlng_coord = DateUtils.toMapCoords(latitude, longitude);
		originLatLng = new LatLng(Double.parseDouble(latlng_coord[0]), Double.parseDouble(latlng_coord[1]));
		ActivityTaskManager.getInstance().putActivity("D1YunGouWeiLanLocationActivity", this);
		if (map == null) {
			map = mapView.getMap();
			setupMap();
		}
	}

	/***********************
	 * 方法描述：地图设置
	 */
	private void setupMap() {
		map.setOnMapTouchListener(this);
		map.setOnMapClickListener(this);
		map.setOnCameraChangeListener(this);
		map.getUiSettings().setScaleControlsEnabled(true);
		// Scrolling stays off until an armed fence is loaded in doSuccessResult.
		map.getUiSettings().setScrollGesturesEnabled(false);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setZoomPosition(1);
		showLocationMarker(originLatLng);

	}

	/***********************
	 * 方法描述：设置电子围栏请求服务器
	 */
	private void sendWlOrder() {
		showProgressDialog(getString(R.string.dialog_set_wl));
		type_request = 1001;
		// Toggles the state: an unarmed device is sent "2" to arm it, and an armed one is sent "0"
		// to disarm it.
		String statusv = "2";
		if (status.equals("0")) {
			statusv = "2";
		} else {
			statusv = "0";
		}

		String url = UrlConfig.getInstance(context).getUrl(R.string.szwlOrder);
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("type", "SZWL");
		params.addBodyParameter("paramOne", distance + "");
		params.addBodyParameter("paramTwo", statusv);
		httpSendPost(url, params);
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// Query response; a missing key throws JSONException, which is caught, and the view is
		// left as it was.
		if (type_request == 1000) {
			LogUtil.d("resutlfindszwl", result);
			try {
				JSONObject json = new JSONObject(result);
				// An empty response means no fence is set, so the unarmed labels are shown.
				if (TextUtils.isEmpty(json.getString("response"))) {
					tv_status.setText(R.string.btn_text_status_wsf);
					btn_right.setText(R.string.btn_text_sf);
				} else if ((json.getInt("code") == 0)) {
					JSONObject object = json.getJSONObject("response");
					String imeiv = object.getString("imei");
					radiusStr = object.getString("paramOne");
					status = object.getString("paramTwo");
					if (imeiv.equals(imeiv)) {
						if (status.equals("0")) {
							tv_status.setText(R.string.btn_text_status_wsf);
							btn_right.setText(R.string.btn_text_sf);
						} else {
							iv_one.setVisibility(View.GONE);
							tv_status.setText(R.string.btn_text_status_ysf);
							btn_right.setText(R.string.btn_text_cf);
							// Under 1000 the radius is shown in metres; otherwise it is divided by
							// 1000, so 1500 is shown as 1.5 with the km unit.
							radius = Double.parseDouble(radiusStr);
							if (radius < 1000) {
								tv_dis.setText(getString(R.string.tv_radius) +" "+ DateUtils.formatDecimal(radius, 1) + getString(R.string.wl_list_m));
							} else {
								tv_dis.setText(getString(R.string.tv_radius) +" "+ DateUtils.formatDecimal(radius / 1000, 1) + getString(R.string.wl_list_km));
							}
							String longitudev = object.getString("longitude");
							String latitudev = object.getString("latitude");
							// The fence centre is the server's latitude and longitude minus fixed
							// offsets; it also ends the dotted line drawn from the device.
							offsetLatLng = new LatLng(Double.parseDouble(latitudev) - 0.006, Double.parseDouble(longitudev) - 0.0065);
							map.getUiSettings().setScrollGesturesEnabled(true);

							List<LatLng> linePoints = new ArrayList<LatLng>();
							linePoints.add(originLatLng);
							linePoints.add(offsetLatLng);
							// 构造 PolylineOptions 对象设置虚线样式
							PolylineOptions lineOptions = new PolylineOptions().addAll(linePoints).setDottedLine(true).geodesic(true).color(Color.RED).width(10);
							// The old line is removed first so that repeated queries don't stack
							// lines on the map.
							if (polyline != null) {
								polyline.remove();
							}
							polyline = map.addPolyline(lineOptions);	
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The set order succeeded, so the device list is flagged for refresh and this screen
			// closes.
			DeviceListActivity.needRefresh = true;
			finish();
		}
		
	}

	@Override
	protected void doFailResult() {
		super.doFailResult();
		// Only a failed query resets the labels; a failed set order leaves the screen as it is.
		if (type_request == 1000) {
			tv_status.setText(R.string.btn_text_status_wsf);
			btn_right.setText(R.string.btn_text_sf);
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
		LogUtil.d("level", "m>>>" + map.getScalePerPixel());
		if (!status.equals("0")) {
			count++;
			iv_one.setVisibility(View.GONE);
			// 首次显示时调整视野，使整个围栏范围可见
			if (count == 1) {
				// m is metres per screen pixel, so radius / m gives the radius in pixels; for
				// example, 500 m at 2 m/px gives 250 px.
				double m = map.getScalePerPixel();

				int levelvalues = (int) (radius / m);
				LogUtil.d("levelvalues2??>>:", levelvalues + "<>" + m + "??" + levelvalues + "<count>:" + count);
				Projection projection = map.getProjection();
				Point center_point2 = projection.toScreenLocation(originLatLng);

				// Points that many pixels right and left of the device are turned back into
				// coordinates. The bounds then hold them, the fence centre and the device, with 60
				// px padding.
				Point leftPoint2 = new Point(center_point2.x + levelvalues, center_point2.y);
				Point rightPoint2 = new Point(center_point2.x - levelvalues, center_point2.y);
				LatLng leftgeopoint2 = projection.fromScreenLocation(leftPoint2);
				LatLng rightgeopoint2 = projection.fromScreenLocation(rightPoint2);
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().include(offsetLatLng).include(originLatLng).include(leftgeopoint2).include(rightgeopoint2).build(), 60));
			}

			if (circle != null) {
				circle.remove();
			}
			// The circle is redrawn on every settle; the previous one is removed above so that
			// only one remains.
			circle = map.addCircle(new CircleOptions().center(offsetLatLng).radius(radius).strokeColor(Color.RED).fillColor(Color.argb(50, 252, 217, 213)).strokeWidth(2));
		} else {
			// The overlay is set to twice iconBaseSize, so its radius on screen is iconBaseSize
			// pixels.
			iv_one.getLayoutParams().height = iconBaseSize * 2;
			iv_one.getLayoutParams().width = iconBaseSize * 2;
			double m = map.getScalePerPixel();
			// m_dis is the number of metres those pixels cover. For example, 3 m/px × 300 px = 900
			// m, which falls in the metre branch.
			double m_dis = m * iconBaseSize;
			if (m_dis < 50) {
				distance = "50";
				tv_dis.setText(getString(R.string.tv_radius) + "：50 m");
			} else if (m_dis >= 50 && m_dis < 1000) {
				distance = DateUtils.formatDecimal(m_dis, 1);
				tv_dis.setText(getString(R.string.tv_radius) + "：" + DateUtils.formatDecimal(m_dis, 1) + " m");
			} else if (m_dis <= 100000) {
				distance = DateUtils.formatDecimal(m_dis, 1);
				tv_dis.setText(getString(R.string.tv_radius) + "：" + DateUtils.formatDecimal(m_dis / 1000, 1) + " km");
			} else {
				distance = "100000";
				tv_dis.setText(getString(R.string.tv_radius) + "：100 km");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			sendWlOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping the map hides the marker's info window and puts the device back at the centre.
		if (marker != null) {
			marker.hideInfoWindow();
		}
		map.moveCamera(CameraUpdateFactory.changeLatLng(originLatLng));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onTouch(MotionEvent arg0) {
		// While unarmed, every touch snaps the centre back to the device, so the radius measured
		// on camera settle is always around it.
		if (status.equals("0")) {
			map.moveCamera(CameraUpdateFactory.changeLatLng(originLatLng));
		}
	}
}
