/*
 * Shows an AMap map to pick or view a location, and returns the chosen point's address,
 * coordinates and city code. The integer "flag" extra picks a mode. With 0 the device is located
 * first. With 1 a given point is shown without the search bar. Any other value starts centred on
 * passed coordinates. While pickingPoint is true, each finished camera move takes the camera
 * target as center and asks AddressHelper for its address; onAddressResult then fills the status
 * text and cityCode. Typing requests input tips, the search icon runs a POI search whose first hit
 * the camera animates to, and confirming sends center, the status text and cityCode back with
 * result code 104.
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.util.CoordinateUtil;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.OffLineMapUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class SelectActiveMapPointActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AMapLocationListener,
		AMap.OnCameraChangeListener, AMap.OnMapClickListener, PoiSearch.OnPoiSearchListener, AddressCallback, Runnable {

	@ViewInject(R.id.btn_back)
	private ImageView backButton;

	@ViewInject(R.id.btn_right)
	private Button rightButton;

	@ViewInject(R.id.tv_status)
	private TextView statusView;

	@ViewInject(R.id.text_title)
	private TextView titleView;

	@ViewInject(R.id.rl_search)
	private RelativeLayout searchLayout;

	@ViewInject(R.id.iv_wl)
	private ImageView wlIcon;

	@ViewInject(R.id.iv_search)
	private ImageView searchIcon;

	@ViewInject(R.id.et_search)
	AutoCompleteTextView searchInput;

	// 高德地图对象
	private AMap aMap;
	private MapView mapView;
	private MarkerOptions markerOptions;

	/**
	 * Set by the first location fix; run() checks it 12 seconds after locating starts to tell
	 * whether any fix arrived.
	 */
	private AMapLocation lastLocation;
	private AddressHelper geocoder;
	/**
	 * Default centre until a fix, the intent or a camera move replaces it; it is the point the
	 * confirm button returns.
	 */
	private LatLng center = new LatLng(36.061, 103.834);
	/**
	 * Zoom level used for every camera move, including jumps to search results.
	 */
	private int zoom = 16;

	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;
	private PoiSearch poiSearch;

	/**
	 * Coordinates from the intent or a location fix, used to build center.
	 */
	double selectedLat, selectedLon;
	private LocationManagerProxy locationManager = null;
	private Handler handler = new Handler();
	private int flag = 0; // 进来是干嘛的
	/**
	 * While false, camera moves do not update center or look up addresses; mode 1 never sets it,
	 * so the shown point stays fixed.
	 */
	private boolean pickingPoint = false;

	/**
	 * Filled from the address lookup, the location extras or the intent; returned only when
	 * non-empty.
	 */
	private String cityCode = "";

	/**
	 * Asks for the first page (0) of up to 10 matches in the current cityCode; the reply arrives
	 * asynchronously in onPoiSearched.
	 */
	private void searchPoi(String search) {
		showProgressDialog(getString(R.string.toast_lushu_searching_tip));
		query = new PoiSearch.Query(search, "", cityCode);
		query.setPageSize(10);
		query.setPageNum(0);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	private void startLocating() {
		locationManager = LocationManagerProxy.getInstance(this);
		// Updates from the "lbs" provider every 2000 ms or 10 m; the Runnable posted below lets
		// run() report a missing fix after 12 seconds.
		locationManager.requestLocationUpdates("lbs", 2000, 10, this);
		handler.postDelayed(this, 12000);
	}

	private void stopLocating() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		// Clearing the reference makes a second call, e.g. from onPause after a fix already
		// stopped locating, a no-op.
		locationManager = null;
	}

	private void setupViews() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		rightButton.setBackgroundResource(0);
		searchIcon.setOnClickListener(this);

		// Modes 0 and any value other than 1 share the same confirm button; mode 1 gives it no
		// visibility change or click listener, so it only views.
		if (flag == 0) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
			titleView.setText(R.string.tv_select_point);
			rightButton.setText(R.string.btn_text_yes);
		} else if (flag == 1) {
			titleView.setText(R.string.tv_look_point);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
			titleView.setText(R.string.tv_select_point);
			rightButton.setText(R.string.btn_text_yes);
		}

		ActivityTaskManager.getInstance().putActivity("MyLocaltionActivity", this);
		// Runs once; the map listeners and UI settings are attached when the map is first
		// obtained.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
		// Created before onCreate's mode branches, since addCenterMarker and onCameraChangeFinish
		// both use it.
		geocoder = new AddressHelper(getApplicationContext());
		geocoder.setCallback(this);
	}

	private void setupMap() {
		aMap.setOnMapClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setZoomPosition(0);
	}

	private void addCenterMarker() {
		markerOptions = new MarkerOptions();
		markerOptions.position(center);
		markerOptions.perspective(true);
		markerOptions.draggable(true);
		// Anchor (0.5, 0.8) puts the point at the icon's horizontal middle, 80% of the way down.
		markerOptions.anchor(0.5f, 0.8f);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.d1_dingwei1)));
		markerOptions.setFlat(true);
		ArrayList<MarkerOptions> options = new ArrayList<MarkerOptions>();
		options.add(markerOptions);
		aMap.addMarkers(options, true);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		// The lookup result replaces the address text and cityCode that mode 1 took from the
		// intent.
		geocoder.searchAddress(center.latitude, center.longitude);
	}

	@Override
	public void onAddressResult(AddressResult addressResult) {
		dismissDialog();
		String address = addressResult.address;
		// Replaced on every result, even when the lookup returns an empty or null code.
		cityCode = addressResult.cityCode;
		if (!TextUtils.isEmpty(address)) {
			statusView.setText(address);
		} else {
			statusView.setText(R.string.tv_no_gps_search);
		}
	}

	@Override
	public void afterTextChanged(Editable edt) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if (pickingPoint) {
			// Each finished pan or zoom in picking mode makes the camera target the new point and
			// starts a lookup, which closes the progress dialog in onAddressResult.
			center = aMap.getCameraPosition().target;
			showProgressDialog(getString(R.string.dialog_select_point));
			geocoder.searchAddress(center.latitude, center.longitude);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_search:
			String search = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(search)) {
				MyTools.showToast(context, R.string.toast_input_address_tip);
			} else {
				searchPoi(search);
			}
			// The keyboard is hidden whether or not a search was started.
			DateUtils.hideSoftInput(this);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent();
			intent.putExtra("address", statusView.getText().toString().trim());
			// Coordinates go back as strings built by concatenation, e.g. "36.061".
			intent.putExtra("lat", center.latitude + "");
			intent.putExtra("lon", center.longitude + "");
			if (!TextUtils.isEmpty(cityCode)) {
				intent.putExtra("cityCode", cityCode);
			}
			setResult(104, intent);
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_map_point);
		// The offline map cache directory is set before the map view is created.
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		// MapView needs these lifecycle calls forwarded; onCreate must come before setupViews
		// calls getMap.
		mapView.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		flag = getIntent().getIntExtra("flag", 0);
		setupViews();
		if (flag == 0) {
			startLocating();
		} else if (flag == 1) {
			searchLayout.setVisibility(View.GONE);
			wlIcon.setVisibility(View.GONE);
			// Missing extras default to 0, giving the point (0, 0).
			selectedLat = getIntent().getDoubleExtra("lat", 0);
			selectedLon = getIntent().getDoubleExtra("lon", 0);
			cityCode = getIntent().getStringExtra("cityCode");
			String address = getIntent().getStringExtra("address");
			statusView.setText(address);
			center = new LatLng(selectedLat, selectedLon);
			addCenterMarker();
		} else {
			// Picking is enabled at once so moving the camera drives address lookups; no lookup is
			// made for the start point itself.
			pickingPoint = true;
			selectedLat = getIntent().getDoubleExtra("lat", 0);
			selectedLon = getIntent().getDoubleExtra("lon", 0);
			center = new LatLng(selectedLat, selectedLon);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		}
		searchInput.addTextChangedListener(this);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only the first non-null fix is used: it recentres the map, enables picking and stops
		// further updates.
		if (amapLocation != null) {
			lastLocation = amapLocation;
			selectedLat = amapLocation.getLatitude();
			selectedLon = amapLocation.getLongitude();
			center = new LatLng(selectedLat, selectedLon);
			// Reset first so a fix without extras leaves no stale code; getString can still yield
			// null.
			cityCode = "";
			Bundle bundle = amapLocation.getExtras();
			if (bundle != null) {
				cityCode = bundle.getString("citycode");
			}
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
			pickingPoint = true;
			stopLocating();
		}
	}

	@Override
	public void onMapClick(LatLng point) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop whenever the screen leaves the foreground, and onResume does not restart
		// them.
		stopLocating();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dismissDialog();
		// Any non-zero code, including 27 and 32, ends in the same no-result toast.
		if (rCode == 0) {
			if ((null != result) && (null != result.getQuery())) {
				// A result for an older query is dropped without a toast, so only the latest
				// search moves the map.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois(); // 取得第一页的poiitem数据，页数从数字0开始
					if ((poiItems != null) && (poiItems.size() > 0)) {
						// The overlay is only used to read the first POI; the camera animates
						// there at the usual zoom.
						PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
						PoiItem item = poiOverlay.getPoiItem(0);
						LatLonPoint point = item.getLatLonPoint();
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(CoordinateUtil.toLatLng(point), zoom));
					} else {
						MyTools.showToast(context, getString(R.string.no_result));
					}
				}
			} else {
				MyTools.showToast(context, getString(R.string.no_result));
			}
		} else if (rCode == 27) {
			MyTools.showToast(context, getString(R.string.no_result));
		} else if (rCode == 32) {
			MyTools.showToast(context, getString(R.string.no_result));
		} else {
			MyTools.showToast(context, getString(R.string.no_result));
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onTextChanged(CharSequence word, int start, int before, int count) {
		String keyword = word.toString().trim();
		// Every change builds a new Inputtips request with an empty city; a failed request throws
		// AMapException, which is ignored, so nothing is shown.
		Inputtips inputTips = new Inputtips(context, new TipsListener(this));
		try {
			inputTips.requestInputtips(keyword, "");
		} catch (AMapException e) {
		}
	}

	@Override
	public void run() {
		// If a fix already arrived, the 12-second check does nothing; otherwise it shows the
		// no-GPS text and stops locating.
		if (lastLocation == null) {
			statusView.setText(R.string.tv_no_gps);
			stopLocating();
		}
	}
}
