/*
 * Shows one device's reported position on a map, keeps polling the server for newer positions and
 * measures the straight-line distance from the phone's own location. onCreate reads the starting
 * position from the intent, then posts this activity as a Runnable; run sends the location
 * request, and doSuccess or doFail post it again 5000 ms later, which forms the polling loop until
 * onDestroy removes the callbacks. doSuccessResult redraws the marker only when the reported
 * coordinates change. Separately, the map calls activate when my-location is enabled; the first
 * phone fix draws a dashed line and distance text and then stops location updates through
 * deactivate.
 */
package com.privibex.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.bean.LocationBean;
import com.privibex.mobile.common.Privibex_url;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前位置
 *
 */
public class MyLocaltionActivity extends BaseActivity implements AMap.OnMarkerClickListener, View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMapClickListener, Runnable
{
	private MapView mapView;
	private AMap aMap;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_dis)
	private TextView tv_dis;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	/**起点*/
	private LatLng latlng = new LatLng(36.061, 103.834);
	/**
	 * Holds the only device marker; addMarkersToMap removes it before adding a new one, so at most
	 * one exists at a time.
	 */
	private Marker marker2;// 有跳动效果的marker对象
	/************ 跳地图 ***************/
	private MarkerOptions markerOption;
	private TextView markerText;
	/**
	 * Offset coordinates of the device, kept apart from latlng so that jumpPoint can interpolate
	 * toward them.
	 */
	double latr,lon;
	public static final LatLng BEIJING = new LatLng(39.90403, 116.407525);// 北京市经纬度
	public static final LatLng ZHONGGUANCUN = new LatLng(39.983456, 116.315495);// 北京市中关村经纬度
	public static final LatLng SHANGHAI = new LatLng(31.238068, 121.501654);// 上海市经纬度
	public static final LatLng FANGHENG = new LatLng(39.989614, 116.481763);// 北京市方恒国际中心经纬度
	public static final LatLng CHENGDU = new LatLng(30.679879, 104.064855); // 成都市经纬度
	public static final LatLng XIAN = new LatLng(34.341568, 108.940174);    // 西安市经纬度
	public static final LatLng ZHENGZHOU = new LatLng(34.7466, 113.625367); // 郑州市经纬度
	private LocationBean locationBean;
	/**
	 * Address and report time shown in the text views; both come from the intent bean and are
	 * later replaced by poll responses.
	 */
	private String position;
	private String time;
	
	/** 定位 */
	private LocationSource.OnLocationChangedListener mListener;// 此对象通过 activate方法初始化，并通过deactivate方法重置。
	private LocationManagerProxy mAMapLocationManager;
	private String imei;
	/**
	 * Kept as strings because doSuccessResult compares them with the response text to detect a
	 * move.
	 */
	private String latitude="36.061";//默认坐标
	private String longitude="103.834";
	/**
	 * Runs the polling loop; this activity is the Runnable posted to it.
	 */
	private Handler handler = new Handler();
	private Polyline polyline;
	/**
	 * Zoom level used every time the camera is recentred on the device.
	 */
	private int level = 16;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_current_location_layout);
		ViewUtils.inject(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);
		init();
		// Starts the first poll almost at once; every later poll is scheduled from doSuccess or
		// doFail.
		handler.postDelayed(this, 5);
	}

	private void init()
	{
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("实时查看地图");
		Intent intent = getIntent();
		// With no "location" extra the default coordinates remain and position and time stay null.
		locationBean = (LocationBean) intent.getSerializableExtra("location");
		imei = intent.getStringExtra("imei");
		if (locationBean != null)
		{
			latitude = locationBean.getLatitude();
			longitude = locationBean.getLongitude();
			position = locationBean.getPosition();
			time = locationBean.getTime();
		}
		// Must run before setUpMap, because setUpMap adds the marker at latlng, which setPubData
		// computes.
		setPubData();
		//添加到任务栈
		ActivityTaskManager.getInstance().putActivity("MyLocaltionActivity", this);
		//创建地图
		if (aMap == null)
		{
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置公用数据
	 */
	private void setPubData()
	{
		tv_address.setText(Html.fromHtml("<font color='#000000'>地址：</font>" + position));
		tv_time.setText(Html.fromHtml("<font color='#000000'>时间：</font>" + time));
		tv_dis.setText(Html.fromHtml("<font color='#000000'>距离：</font>定位中..."));
		// Empty coordinates, whether from the intent or from a response without those keys, fall
		// back to the default point so that Double.valueOf does not get an empty string.
		if(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)){
			latitude = "36.061";
			longitude = "103.834";
		}
		// Shifts the raw values by fixed amounts: for example "36.061" and "103.834" give latr
		// 36.055 and lon 103.8275.
		latr = Double.valueOf(latitude)-0.006;
		lon = Double.valueOf(longitude)-0.0065;
		latlng = new LatLng(latr, lon);
	}

	private void refreshPoint()
	{
		// Recomputes latlng from the new strings before the camera and marker use it.
		setPubData();
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(level));
		addMarkersToMap();
	}

	private void setUpMap()
	{
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMapClickListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomPosition(0);
		// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(2);
		addMarkersToMap();// 往地图上添加marker

	}
	private void chaKan(){
		// The reply reaches doSuccessResult, and doSuccess or doFail schedule the next poll.
		String url = Privibex_url.findLocationUrl(imei);
		this.httpSendGet(url);
	}
	@Override
	protected void doFail() {
		super.doFail();
		handler.postDelayed(this, 5000);
	}
	
	@Override
	protected void doSuccess(String result) {
		super.doSuccess(result);
		handler.postDelayed(this, 5000);
	}
	
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject jsonObject = obj.getJSONObject("response");
			String lat = jsonObject.optString("latitude");
			String lon = jsonObject.optString("longitude");
			// Compares strings, not numbers, so a reply with unchanged text leaves the marker,
			// address and time as they are.
			if(!lat.equals(latitude) || !lon.equals(longitude)){
				latitude = lat;
				longitude = lon;
				position = jsonObject.optString("position");
				time = jsonObject.optString("saveDate");
				refreshPoint();
			}
			
		} catch (JSONException e) {
		}
	}
	
	/**************************************** 地图生命周期管理 **************************************************/

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
		// Stops phone location updates while the activity is not visible; polling through the
		// handler continues.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the polling loop; without this the handler would keep calling chaKan after the
		// activity is gone.
		handler.removeCallbacks(this);
		mapView.onDestroy();
	}

	/*********************************************** 标记覆盖物经纬度 ************************************************/

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap()
	{
		if(marker2!=null){
			marker2.remove();
		}
		markerOption = new MarkerOptions();
		markerOption.position(latlng);
		markerOption.title("[宝贝位置]").snippet(position);// 点击时候显示的内容

		// perspective, draggable and flat only change how the single marker looks and behaves on
		// the map surface.
		markerOption.perspective(true);// 设置是否Marker
													// Perspective，即Marker是否在地图平面上呈现近大远小的效果
		markerOption.draggable(true);// 设置是否允许拖动
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_arrows)));
		markerOption.setFlat(true);// 设置是否平贴地图
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		markerOptionlst.add(markerOption);

		// 批量添加到地图上面
		List<Marker> markerlst = aMap.addMarkers(markerOptionlst, true);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(level));
		// The list holds one option, so index 0 is the marker just added.
		marker2 = markerlst.get(0);// 获取添加的图标
	}

	// 点击图片的回调事件
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Only the device marker bounces; other markers only update markerText.
		if (marker.equals(marker2))
		{// 判断是否为对应的marker
			if (aMap != null)
			{
				jumpPoint(marker); // 跳动
			}
		}
		if (markerText != null)
		{
			markerText.setText("你点击的是" + marker.getTitle());
		}
		// Returning false lets the map's default marker-click handling run as well.
		return false;
	}

	/************ marker 跳地图 ***************/
	public void jumpPoint(final Marker marker)
	{
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		// Converts the device point to screen pixels, moves it 100 px up, and converts it back to
		// get the start point of the drop.
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(latlng);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				long elapsed = SystemClock.uptimeMillis() - start;
				float t = interpolator.getInterpolation((float) elapsed / duration);
				// Linear blend between the raised start point (t = 0) and the device point (t =
				// 1); BounceInterpolator makes t overshoot and settle back as time passes.
				double lng = t * lon + (1 - t) * startLatLng.longitude;
				double lat = t * latr + (1 - t) * startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// Reposts about every 16 ms until the interpolated value reaches 1.0, at which
				// point the marker rests on the device position.
				if (t < 1.0)
				{
					handler.postDelayed(this, 16);
				}
			}
		});
	}
	@OnClick(R.id.btn_back)
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.btn_back:
			// Stores isStop = true before leaving, the same as onBackPressed does.
			saveAlarm(true);
			finish();
			break;
		}
	}

	/**
	 * The plain Location callbacks are required by the listener interface; only the AMapLocation
	 * overload does any work.
	 */
	@Override
	public void onLocationChanged(Location location){}

	@Override
	public void onProviderDisabled(String provider){}

	@Override
	public void onProviderEnabled(String provider){}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras){}

	@Override
	public void onLocationChanged(AMapLocation aLocation)
	{
		// mListener is null after deactivate, so fixes that arrive after the first handled one are
		// ignored.
		if (mListener != null && aLocation != null)
		{
			// Passes the fix to the map so that it draws its own my-location indicator.
			mListener.onLocationChanged(aLocation);// 显示系统箭头
			LatLng mylatlon = latlng;
			if (aLocation != null)
			{
				double lat = aLocation.getLatitude();
				double lon = aLocation.getLongitude();
				mylatlon = new LatLng(lat, lon);
				float dis = AMapUtils.calculateLineDistance(latlng, mylatlon);
				// Truncates to whole metres: 123.9 m is shown as 123.
				int distance = (int) dis;
				
				ArrayList<LatLng> list = new ArrayList<LatLng>();
				list.add(latlng);
				list.add(mylatlon);
				PolylineOptions polylineOptions = new PolylineOptions().addAll(list).setDottedLine(true).geodesic(true).color(Color.BLUE).width(10f);
				//先移除之前画的线
				if(polyline!=null){
					polyline.remove();
				}
				polyline = aMap.addPolyline(polylineOptions);
				tv_dis.setText(Html.fromHtml("<font color='#000000'>距离：</font>您距离设备直线距离" + distance + "米"));
			}
			// Frames both points with 120 px of padding so the device and the phone are visible
			// together.
			LatLngBounds bounds = new LatLngBounds.Builder().include(latlng).include(mylatlon).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 120));
			// Only one fix is used; a new one is measured only after the map calls activate again.
			deactivate(); // 停止定位
		}
	}

	// 激活定位
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener)
	{
		mListener = listener;
		// Guard against creating a second manager; deactivate sets the field to null so that a
		// later activate creates a fresh one.
		if (mAMapLocationManager == null)
		{
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 第一个参数是定位provider，第二个参数是时间间隔单位是毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 5, this);
		}
	}

	@Override
	public void deactivate()
	{
		mListener = null;
		if (mAMapLocationManager != null)
		{
			// Unregisters before destroying, and the null check makes repeated calls, for example
			// from onPause after the first fix, harmless.
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onMapClick(LatLng latLng)
	{
		if (marker2 != null)
		{
			marker2.hideInfoWindow();
		}
	}

	@Override
	public void run() {
		chaKan();
	}

	/**
	 *	关闭寻车状态
	 */
	private void saveAlarm(boolean flag){
		// Writes isStop into the "is_nologin" preferences; commit writes synchronously before
		// finish continues.
		SharedPreferences nologin = getSharedPreferences("is_nologin", MODE_PRIVATE);
		SharedPreferences.Editor eidtor = nologin.edit();
		eidtor.putBoolean("isStop", flag);
		eidtor.commit();
	}
	
	@Override
	public void onBackPressed() {
		saveAlarm(true);
		super.onBackPressed();
	}
}
