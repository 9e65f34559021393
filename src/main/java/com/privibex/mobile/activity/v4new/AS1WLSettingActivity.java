/*
 * Shows a device's geofences on an AMap map and lets the user add a fence, move or rename one, and
 * arm or disarm one. onCreate injects the views and sets up the map, then requestFence fetches the
 * device position. Each HTTP response arrives in doSuccessResult, doFailResult or doFail, which
 * branch on requestType, so every request sets requestType just before it is sent. The
 * device-position response triggers requestFenceList, and the list response redraws every marker
 * and circle and updates the armed-fence counter. The mode field decides what the save button, the
 * back button, marker taps and the info window do.
 */
package com.privibex.mobile.activity.v4new;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.active.StatusBarHelper;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.dialog.InputDialog;
import com.privibex.mobile.myview.ShSwitchView;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.CoordinateUtil;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.OffLineMapUtils;
import com.valdelin.mobile.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for search text, clicks, the radius seek bar, location fixes,
 * info windows, map and marker taps, and POI search results.
 */
public class AS1WLSettingActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AMapLocationListener,
		AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
		AMap.OnMapTouchListener, AMap.OnMarkerClickListener,
		PoiSearch.OnPoiSearchListener {

	@ViewInject(R.id.iv_map)
	private ImageView mapButton;
	@ViewInject(R.id.btn_center_point)
	private Button centerButton;
	@ViewInject(R.id.btn_save)
	Button saveButton;
	@ViewInject(R.id.tv_dis)
	private TextView distanceText;
	@ViewInject(R.id.iv_search)
	private ImageView searchIcon;
	@ViewInject(R.id.et_search)
	AutoCompleteTextView searchInput;
	@ViewInject(R.id.tv_tip)
	private TextView tipText;

	@ViewInject(R.id.iv_left)
	private ImageView backButton;
	@ViewInject(R.id.iv_more)
	ImageView moreButton;
	@ViewInject(R.id.slidingDrawer)
	private SlidingDrawer drawer;
	@ViewInject(R.id.rl_progress)
	RelativeLayout progressLayout;
	/**
	 * Progress is an offset above minRadius: progress 0 gives 50 m, and progress 150 gives 200 m.
	 */
	@ViewInject(R.id.sb_bj)
	SeekBar radiusSeekBar;
	@ViewInject(R.id.btn_handle)
	ImageButton handleButton;
	@ViewInject(R.id.btn_loc)
	private ImageButton locButton;
	/**
	 * Together with outSwitch this decides guardState when a fence is saved.
	 */
	@ViewInject(R.id.switch_wl_in)
	ShSwitchView inSwitch;
	@ViewInject(R.id.switch_wl_out)
	ShSwitchView outSwitch;
	@ViewInject(R.id.ll_bottom)
	private LinearLayout bottomLayout;
	@ViewInject(R.id.rl_top)
	private RelativeLayout topLayout;
	/**
	 * Center of the fence being placed or edited, in map coordinates. It is null while no fence is
	 * being placed, and placeFenceAtCamera sets it.
	 */
	LatLng currentLatLng = null;
	private int screenWidth;
	/**
	 * Zoom reused whenever the camera is centered on a chosen point or a POI result.
	 * placeFenceAtCamera refreshes it from the camera.
	 */
	private float zoomLevel = 15;
	/**
	 * The first location fix only draws the center marker. Later fixes also move the camera to the
	 * fix at zoom 16.
	 */
	private boolean locatedOnce;
	/**
	 * Upper limit on armed fences, compared with enabledCount before any save that would arm a
	 * fence.
	 */
	private int maxCount = 10;
	private String guardState = "3";
	/**
	 * Fence circles keyed by the fence id from the server. The back button reads this map to
	 * redraw a fence in mode 2.
	 */
	HashMap<String, Circle> circles = new HashMap<String, Circle>();
	private HashMap<String, Marker> markers = new HashMap<String, Marker>();
	/**
	 * Fence id to its "bak" remark, used to prefill the name dialog in mode 2.
	 */
	private HashMap<String, String> notes = new HashMap<String, String>();
	/**
	 * Device position from the requestFence response. Each list refresh redraws it with the arrow
	 * icon and includes it in the camera bounds.
	 */
	private LatLng remoteLatLng;
	private MarkerOptions markerOptions;
	/**
	 * Last parsed fence list. overlapsOtherFence also reads it to test new or moved fences.
	 */
	private List<HashMap<String, String>> deviceList;
	/**
	 * 0 is list mode and 1 is adding a fence. Modes 2 and 3 edit the selected fence: 2 sends a new
	 * position, radius and remark, and 3 sends a new guard state.
	 */
	int mode = 0;
	private PoiSearch.Query poiQuery;
	private PoiSearch poiSearch;
	private PoiResult poiResult;
	private String cityCode = "";
	private LocationManagerProxy locationManager;
	private AMap map;
	private String imei;
	private MapView mapView;
	/**
	 * 1000 to 1002 are values of requestType. The same numbers are also result codes from
	 * AS1WLListActivity, and 1000 is its request code.
	 */
	private final int codeQuery = 1000;
	private final int codeAdd = 1001;
	private final int codeDelete = 1002;
	private final int codeResultA = 1003;
	private final int codeResultB = 1004;
	private final int codeResultC = 1005;
	/**
	 * Tells the shared response callbacks which request finished. 1006 marks the device-position
	 * request sent by requestFence.
	 */
	private int requestType = codeQuery;
	InputDialog nameDialog;
	/**
	 * Fence marker that save and back act on. onMarkerClick sets it in list mode, and
	 * showSelectedMarker creates it while adding.
	 */
	Marker selectedMarker;
	/**
	 * Circle that follows the radius seek bar. In list mode it is recolored after a disarm or arm
	 * succeeds.
	 */
	Circle radiusCircle = null;
	String fenceName;
	/**
	 * Marker tapped while editing. onMapClick hides its info window.
	 */
	private Marker lastTappedMarker = null;
	private final int minRadius = 50;
	int radius = minRadius;
	/**
	 * Number of fences with a non-"0" guard state in the last list. After a disarm or an arm
	 * succeeds it is adjusted locally, without reloading.
	 */
	private int enabledCount;
	/**
	 * Point to center the camera on after the next list load. doSuccessResult consumes it and
	 * resets it to null.
	 */
	private HashMap<String, String> selectedPoint;
	private Marker centerMarker;

	/**
	 * The arrow marker is not stored in markers, so only map.clear() removes it. The camera moves
	 * to the point and keeps its zoom.
	 */
	private void addLocationMarker(LatLng latlng) {
		markerOptions = new MarkerOptions();
		markerOptions.position(latlng);
		markerOptions.perspective(true);
		markerOptions.draggable(true);
		markerOptions.anchor(0.5f, 0.8f);
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.location_arrows)));
		markerOptions.setFlat(true);
		map.addMarker(markerOptions);
		map.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
	}

	/**
	 * Does nothing when map is null, and radiusCircle then keeps its previous value. Callers
	 * remove any earlier circle themselves, as placeFenceAtCamera does.
	 */
	private void addRadiusCircle(LatLng latLng, double radiusMeters,
			int strokeColor) {
		if (map != null) {
			radiusCircle = map.addCircle(new CircleOptions().center(latLng)
					.radius(radiusMeters).strokeColor(strokeColor)
					.fillColor(Color.TRANSPARENT).strokeWidth(5));
		}
	}

	/**
	 * The marker title carries the guard state and the snippet carries the fence id.
	 * bindInfoWindow, onClick and the edit submissions read them back. State "0" gets the disarmed
	 * icon.
	 */
	private void addDeviceMarker(LatLng latLng, String state, String id) {

		markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.snippet(id);
		markerOptions.title(state);
		markerOptions.perspective(true);
		markerOptions.draggable(true);
		markerOptions.anchor(0.5f, 1.0f);
		if ("0".equals(state)) {
			markerOptions
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.v2_0_shebeiwlan2)));
		} else {
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(getResources(), R.drawable.v2_0_shebeiwlan)));
		}

		markerOptions.setFlat(true);
		Marker marker = map.addMarker(markerOptions);
		LogUtil.log("Tid", "value2:>>" + id);
		markers.put(id, marker);

	}

	/**
	 * While a fence is being added or edited, the window's view is hidden, so taps on markers show
	 * nothing. In list mode the state button reads disarm or arm depending on whether the state is
	 * "0", and both buttons get listeners bound to this marker, id and state.
	 */
	private void bindInfoWindow(Marker marker, View view) {
		if (mode == 1 || mode == 2 || mode == 3) {
			view.setVisibility(View.GONE);
		} else {
			String id = marker.getSnippet();
			String state = marker.getTitle();
			Button mdButton = (Button) view.findViewById(R.id.btn_md);
			Button stateButton = (Button) view.findViewById(R.id.btn_over);
			if ("0".equals(state)) {
				stateButton.setText(R.string.btn_text_sf);
			} else {
				stateButton.setText(R.string.btn_text_cf);
			}
			ModifyClickListener listener = new ModifyClickListener(this,
					marker, id, state);
			mdButton.setOnClickListener(listener);
			ToggleClickListener stateClickListener = new ToggleClickListener(
					this, marker, id, state);
			stateButton.setOnClickListener(stateClickListener);
		}
	}

	/**
	 * Example: seek bar progress 150 gives a 200 m radius, which is rejected if it reaches any
	 * stored fence. The new fence has no id yet, so an empty id is passed and every fence in the
	 * list is tested.
	 */
	void submitAddFence(String remark, String address, String radius) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}
		this.radius = radiusSeekBar.getProgress() + minRadius;
		if (overlapsOtherFence(currentLatLng, this.radius, "")) {
			MyTools.showToast(context, R.string.toast_wl_tip);
			return;
		}

		showProgressDialog(getString(R.string.dialog_set_wl));
		LogUtil.log("坐标转换Q：", currentLatLng.latitude + "<LL???>"
				+ currentLatLng.longitude);
		// The coordinates sent to the server come from DateUtils.toDeviceCoords, not the raw map
		// coordinates in currentLatLng.
		String[] latlng = DateUtils.toDeviceCoords(currentLatLng.latitude,
				currentLatLng.longitude);
		LogUtil.log("坐标转换：", latlng[0] + "<LL???>" + latlng[1]);
		LatLng converted = DateUtils.toMapLatLng(latlng[0] + "", latlng[1] + "");
		LogUtil.log("坐标转换后：", converted.latitude + "<LL???>"
				+ converted.longitude);

		boolean hasIn = this.inSwitch.isOn();
		boolean hasOut = this.outSwitch.isOn();

		// guard state: 1 = entering, 2 = leaving, 3 = both, 0 = off
		if (hasIn && hasOut) {
			guardState = "3";
		} else if (hasIn) {
			guardState = "1";
		} else if (hasOut) {
			guardState = "2";
		} else {
			guardState = "0";
		}

		LogUtil.log("value+++", "半径：" + this.radius + " 设防状态：" + guardState
				+ " bak " + remark);
		// Set before sending, so that doSuccessResult resets the UI and reloads the list for this
		// response.
		requestType = codeAdd;
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("type", "FZWL");
		params.addBodyParameter("paramOne", this.radius + "");
		params.addBodyParameter("paramTwo", guardState);
		params.addBodyParameter("bak", remark);
		params.addBodyParameter("lat", latlng[0] + "");
		params.addBodyParameter("lon", latlng[1] + "");
		// The response goes to doSuccessResult, or to doFailResult or doFail when the request
		// fails.
		super.httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.fzwlOrder), params);
	}

	/**
	 * Unlike addRadiusCircle, this returns the circle and does not touch radiusCircle. It returns
	 * null when map is null, and that null can then be stored in circles.
	 */
	private Circle createCircle(LatLng latLng, double radiusMeters,
			int strokeColor) {
		if (map != null) {
			return map.addCircle(new CircleOptions().center(latLng)
					.radius(radiusMeters).strokeColor(strokeColor)
					.fillColor(Color.TRANSPARENT).strokeWidth(5));
		}
		return null;
	}

	/**
	 * Only one selected marker exists at a time: if one is present it is moved, otherwise a new
	 * one is created.
	 */
	private void showSelectedMarker(LatLng latLng) {
		if (selectedMarker != null) {
			LogUtil.log("isHave", "trueLLLL");
			selectedMarker.setPosition(latLng);
		} else {
			LogUtil.log("isHave", "falseLLLL");
			markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.perspective(true);
			markerOptions.draggable(true);
			markerOptions.anchor(0.5f, 1.0f);
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(getResources(),
							R.drawable.v2_0_shebeiwlan1)));
			markerOptions.setFlat(true);
			selectedMarker = map.addMarker(markerOptions);
		}
	}

	/**
	 * The address argument is the fence id. Every edit response is handled under codeDelete, and
	 * the mode then selects how the success is shown.
	 */
	void submitEditFence(String remark, String address, String radius) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}
		this.radius = radiusSeekBar.getProgress() + minRadius;

		boolean hasIn = this.inSwitch.isOn();
		boolean hasOut = this.outSwitch.isOn();

		if (hasIn && hasOut) {
			guardState = "3";
		} else if (hasIn) {
			guardState = "1";
		} else if (hasOut) {
			guardState = "2";
		} else {
			guardState = "0";
		}
		// In mode 3 both switches off would send no change, so the save is refused before any
		// progress dialog appears.
		if ("0".equals(guardState) && mode == 3) {
			MyTools.showToast(context, R.string.toast_wlbj_tip);
			return;
		}
		showProgressDialog(getString(R.string.dialog_set_wl));
		LogUtil.log("value+++", "半径：" + this.radius + " 设防状态：" + guardState + " ");
		// The later branches can return after the progress dialog is shown, so each of them calls
		// dismissDialog.
		requestType = codeDelete;
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", address);
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("type", "FZWL");
		LogUtil.log("撤防参数+++", "id：" + address + " imei:" + imei + "isAdd：" + mode + " ");
		// Mode 2 passes the fence's own id to overlapsOtherFence, so the fence is not reported as
		// overlapping its old position.
		if (mode == 2) {
			// An armed state is refused once enabledCount has reached maxCount (10).
			if (!"0".equals(guardState) && enabledCount >= maxCount) {
				MyTools.showToast(context, R.string.toast_map_wl_out_tip);
				dismissDialog();
				return;
			}
			if (overlapsOtherFence(currentLatLng, this.radius, address)) {
				MyTools.showToast(context, R.string.toast_wl_tip);
				dismissDialog();
				return;
			}
			String[] latlng = DateUtils.toDeviceCoords(currentLatLng.latitude,
					currentLatLng.longitude);
			params.addBodyParameter("paramOne", this.radius + "");
			params.addBodyParameter("bak", remark);
			params.addBodyParameter("lat", latlng[0] + "");
			params.addBodyParameter("lon", latlng[1] + "");
		} else if (mode == 3) {
			if (!"0".equals(guardState) && enabledCount >= maxCount) {
				MyTools.showToast(context, R.string.toast_map_wl_out_tip);
				dismissDialog();
				return;
			}
			params.addBodyParameter("paramTwo", guardState);
		} else {
			params.addBodyParameter("paramTwo", "0");
		}

		String url;
		url = UrlConfig.getInstance(context).getUrl(R.string.editfzwlOrder);

		super.httpSendPost(url, params);
	}

	// true if a circle of the given radius at center would touch another fence
	private boolean overlapsOtherFence(LatLng center, double radius, String id) {
		if (deviceList == null || deviceList.size() == 0) {
			return false;
		}
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			HashMap<String, String> map = deviceList.get(i);
			String lat = map.get("latitude");
			String lon = map.get("longitude");
			String deviceId = map.get("id");
			if (deviceId.equals(id)) {
				continue;
			}
			String mRadius = map.get("paramOne");
			// Entries with no usable latitude are ignored, matching how doSuccessResult skips them
			// when drawing.
			if (TextUtils.isEmpty(lat) || "null".equals(lat)) {
				continue;
			}
			if (TextUtils.isEmpty(mRadius)) {
				mRadius = minRadius + "";
			}
			// A radius that cannot be parsed falls back to 50. The next check raises any smaller
			// stored radius to 50.
			double r = minRadius;
			try {
				r = Double.parseDouble(mRadius);
			} catch (NumberFormatException e) {

			}
			if (r < 50) {
				r = 50;
			}
			r = r + radius;
			LatLng deviceLatLng = DateUtils.toMapLatLng(lat, lon);
			double dis = AMapUtils.calculateLineDistance(center, deviceLatLng);
			LogUtil.log("dis", "中心点直线距离：" + dis + " 半径距离：" + r);
			if (dis < r) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Marks the phone's own location fix. The marker is created once and then moved.
	 */
	private void showCenterMarker(LatLng latLng) {
		if (centerMarker != null) {
			centerMarker.setPosition(latLng);
		} else {
			markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.perspective(true);
			markerOptions.draggable(true);
			markerOptions.anchor(0.5f, 0.5f);
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(getResources(),
							R.drawable.location_marker)));
			markerOptions.setFlat(true);
			centerMarker = map.addMarker(markerOptions);
		}
	}

	/**
	 * The address is the fence id, or "" for a new fence. When fenceName is set, as it is in mode
	 * 2 from notes, the field is prefilled with it.
	 */
	private void showNameDialog(final String address) {
		nameDialog = new InputDialog(context, getString(R.string.btn_text_hint),
				getString(R.string.btn_text_cancle),
				getString(R.string.btn_text_yes),
				new SaveNameListener(this, address));
		nameDialog.show();
		nameDialog.getMessageView().setText(R.string.toast__wl_name_input_tip);
		EditText et = nameDialog.getEditText();
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		if (!TextUtils.isEmpty(fenceName)) {
			et.setText(fenceName);
		} else {
			et.setHint("");
		}
	}

	/**
	 * Asks for fixes every 3000 ms or 10 m on the "lbs" provider. onLocationChanged stops updates
	 * after the first fix it receives.
	 */
	private void startLocating() {
		locationManager = LocationManagerProxy.getInstance(this);
		locationManager.requestLocationUpdates("lbs", 3000, 10, this);
	}

	/**
	 * Only the references are cleared here. The overlays stay on the map until they are removed or
	 * the list reload calls map.clear().
	 */
	private void resetToListMode() {
		centerButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);
		mapButton.setVisibility(View.VISIBLE);
		drawer.setVisibility(View.GONE);
		this.bottomLayout.setVisibility(View.VISIBLE);
		mode = 0;
		selectedMarker = null;
		centerMarker = null;
		radiusCircle = null;
	}

	/**
	 * The map is fetched and configured only once, which is why mapView must already be created
	 * when this runs.
	 */
	private void initView() {
		int height = StatusBarHelper.getHeight();
		StatusBarHelper.applyPadding(topLayout, height);
		StatusBarHelper.applyPadding(backButton, height);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		locButton.setOnClickListener(this);
		radiusSeekBar.setOnSeekBarChangeListener(this);
		searchIcon.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(locButton);
		searchInput.addTextChangedListener(this);
		ActivityTaskManager.getInstance().putActivity("AS1WLSettingActivity", this);
		if (map == null) {
			map = mapView.getMap();
			initMapSettings();
		}
		drawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		drawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
	}
	
	/**
	 * Starts a location request as soon as the map is ready. The activity is registered as the
	 * map's touch, click, marker and info-window handler.
	 */
	private void initMapSettings() {
		startLocating();
		map.setOnMapTouchListener(this);
		map.setOnInfoWindowClickListener(this);
		map.setInfoWindowAdapter(this);
		map.setOnMarkerClickListener(this);
		map.getUiSettings().setScaleControlsEnabled(true);
		map.setOnMapClickListener(this);
		map.getUiSettings().setCompassEnabled(true);
		map.getUiSettings().setZoomPosition(0);
	}

	/**
	 * Switches the toolbar to editing: save is shown, and the list and more buttons are hidden.
	 * ReopenDrawerTask runs after 300 ms.
	 */
	final void openDrawer() {
		this.saveButton.setVisibility(View.VISIBLE);
		this.moreButton.setVisibility(View.GONE);
		this.mapButton.setVisibility(View.GONE);
		this.drawer.setVisibility(View.VISIBLE);
		if (!this.drawer.isOpened()) {
			this.drawer.animateOpen();
		}
		this.bottomLayout.setVisibility(View.GONE);
		new Handler().postDelayed(new ReopenDrawerTask(this), 300);
	}


	/**
	 * Uses the current camera target as the fence center, with the radius the seek bar last set.
	 * The previous green circle is removed first, so only one preview circle remains.
	 */
	private void placeFenceAtCamera() {
		this.zoomLevel = map.getCameraPosition().zoom;
		if (currentLatLng != null && radiusCircle != null) {
			radiusCircle.remove();
		}
		currentLatLng = map.getCameraPosition().target;
		showSelectedMarker(currentLatLng);
		addRadiusCircle(currentLatLng, this.radius, Color.GREEN);
	}

	// moves the radius label along with the seek bar thumb
	private void updateRadiusLabel() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The margin grows linearly with radius across screenWidth. Radius 50 gives only the 2 dp
		// offset, and radius 525 gives half of screenWidth minus a quarter of the label width.
		// Radius 1000 gives the full screenWidth minus half the label width.
		params.leftMargin = (this.radius - 50) * this.screenWidth / 950
				- tipText.getMeasuredWidth() * (this.radius - 50) / 1900
				+ DateUtils.dip2px(context, 2);
		tipText.setLayoutParams(params);
		tipText.setText(this.radius + "");
	}

	@Override
	protected void doSuccessResult(String value) {
		super.doSuccessResult(value);
		dismissDialog();
		// A list reload wipes every overlay and counter, then rebuilds them from the response. The
		// device arrow is redrawn first when its position is known.
		if (requestType == codeQuery) {
			map.clear();
			if (deviceList != null) {
				deviceList.clear();
			}
			enabledCount = 0;
			markers.clear();
			circles.clear();
			if (remoteLatLng != null) {
				addLocationMarker(remoteLatLng);
			}
			try {

				JSONObject json = new JSONObject(value);

				// The "response" array becomes one string map per fence, keyed by its JSON fields.
				deviceList = JSON.parseObject(json.getJSONArray("response")
						.toString(),
						new TypeReference<List<HashMap<String, String>>>() {
						});
				if (deviceList != null) {
					int size = deviceList.size();
					LatLngBounds.Builder builder = new LatLngBounds.Builder();
					for (int i = 0; i < size; i++) {
						HashMap<String, String> map = deviceList.get(i);
						String id = map.get("id");
						String lat = map.get("latitude");
						String lon = map.get("longitude");
						String bak = map.get("bak");
						String mRadius = map.get("paramOne");
						String status = map.get("paramTwo");
						Circle circle = null;
						if (TextUtils.isEmpty(lat) || "null".equals(lat)) {
							continue;
						}
						// A missing radius is drawn as minRadius. An unparsable one also falls
						// back to 50 through the catch below.
						if (TextUtils.isEmpty(mRadius)) {
							mRadius = minRadius + "";
						}
						double r = minRadius;
						try {
							r = Double.parseDouble(mRadius);
						} catch (NumberFormatException e) {

						}
						LatLng latLng = DateUtils.toMapLatLng(lat, lon);
						// A missing guard state is treated as "0", so the fence is drawn gray and
						// not counted.
						if (TextUtils.isEmpty(status)) {
							status = "0";
						}
						builder.include(latLng);
						addDeviceMarker(latLng, status, id);
						// Armed fences are drawn red and counted, and disarmed ones are drawn
						// gray.
						if ("0".equals(status)) {
							circle = createCircle(latLng, r, Color.GRAY);
						} else {
							enabledCount++;
							circle = createCircle(latLng, r, Color.RED);
						}
						circles.put(id, circle);
						notes.put(id, bak);

					}

					distanceText.setText(enabledCount + "个");
					// With no pending point, the camera fits every fence plus the device with 200
					// px padding. A point with "paramOne" comes from stored fence data and goes
					// through DateUtils.toMapLatLng. A point without it, such as the one saved
					// after an add, is already in map coordinates and is parsed directly.
					if (selectedPoint == null && size > 0) {
						if (remoteLatLng != null) {
							builder.include(remoteLatLng);
						}
						LatLngBounds bounds = builder.build();
						map.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bounds, 200));
					} else if (selectedPoint != null) {
						String lat = selectedPoint.get("latitude");
						String lon = selectedPoint.get("longitude");
						String acc = selectedPoint.get("paramOne");
						if (!TextUtils.isEmpty(lat) && !"null".equals(lat)) {
							LatLng latLng2;
							if (acc != null) {
								latLng2 = DateUtils.toMapLatLng(lat, lon);
							} else {
								double la = Double.parseDouble(lat);
								double lo = Double.parseDouble(lon);
								latLng2 = new LatLng(la, lo);
							}
							map.moveCamera(CameraUpdateFactory
									.changeLatLng(latLng2));
							map.moveCamera(CameraUpdateFactory
									.zoomTo(zoomLevel));
						}
					} else {
						startLocating();
					}
					selectedPoint = null;
				}

			} catch (JSONException e) {
			}

		} else if (requestType == codeAdd) {
			MyTools.showToast(context, R.string.toast_add_success_tip);
			centerButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
			mapButton.setVisibility(View.VISIBLE);
			drawer.setVisibility(View.GONE);
			this.bottomLayout.setVisibility(View.VISIBLE);
			mode = 0;
			centerMarker = null;
			requestFenceList();
			selectedPoint = new HashMap<String, String>();
			selectedPoint.put("latitude", currentLatLng.latitude + "");
			selectedPoint.put("longitude", currentLatLng.longitude + "");
			radiusCircle = null;
			currentLatLng = null;

		} else if (requestType == codeDelete) {

			// In list mode a successful edit is a disarm: the counter drops, and the marker turns
			// gray with title "0".
			if (mode == 0) {
				enabledCount--;
				MyTools.showToast(context, R.string.toast_cf_suc_tip);
				distanceText.setText(enabledCount + "个");
				if (selectedMarker != null) {
					selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.v2_0_shebeiwlan2)));

					selectedMarker.setTitle("0");
					selectedMarker = null;
				}
				if (radiusCircle != null) {
					radiusCircle.setStrokeColor(Color.GRAY);
					radiusCircle = null;
				}
			} else {
				// Mode 2 reloads the whole list to redraw the moved fence. Mode 3 updates the
				// icon, title and circle color in place and counts one more armed fence.
				if (mode == 2) {
					MyTools.showToast(context, R.string.toast_md_suc_tip);
					resetToListMode();
					requestFenceList();
				} else if (mode == 3) {
					enabledCount++;
					distanceText.setText(enabledCount + "个");
					saveButton.setText(getString(R.string.btn_text_save));
					MyTools.showToast(context, R.string.toast_sf_suc_tip);
					selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.v2_0_shebeiwlan)));

					selectedMarker.setTitle(guardState);
					radiusCircle.setStrokeColor(Color.RED);
					resetToListMode();
				}

			}
		} else if (requestType == 1006) {
			requestFenceList();
			try {
				JSONObject json = new JSONObject(value)
						.getJSONObject("response");
				String lat = json.optString("latitude");
				String lon = json.optString("longitude");
				if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
					MyTools.showToast(context, R.string.toast_doety_info_no_tip);
				} else {
					// The server's coordinates go through DateUtils.toMapCoords before they become
					// remoteLatLng.
					String[] latlng = DateUtils.toMapCoords(lat, lon);
					remoteLatLng = new LatLng(Double.parseDouble(latlng[0]),
							Double.parseDouble(latlng[1]));
				}
			} catch (NumberFormatException e) {
			} catch (JSONException e) {
			}
		}

	}

	/**
	 * The type must be a numeric string, because it is passed through Integer.parseInt to build
	 * the URL.
	 */
	protected void requestFence(String number, String type) {
		LogUtil.log("parmas:::>>>>>>>>>>>>>>>>>", "imei:" + number);
		String url = UrlConfig.getInstance(context).buildDeviceUrl(number, Integer.parseInt(type));
		requestType = 1006;
		httpSendGet(url);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Asks for the first page of up to 10 POIs in cityCode. cityCode stays empty until a location
	 * fix has arrived.
	 */
	protected void searchPlace(String name) {

		showProgressDialog(getString(R.string.toast_lushu_searching_tip));
		poiQuery = new PoiSearch.Query(name, "", cityCode);
		poiQuery.setPageSize(10);
		poiQuery.setPageNum(0);
		poiSearch = new PoiSearch(AS1WLSettingActivity.this, poiQuery);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * When a disarm fails in list mode, the marker and circle references are dropped without being
	 * changed. When the device-position request fails, the fence list is still loaded.
	 */
	@Override
	protected void doFailResult() {
		dismissDialog();
		if (requestType == codeDelete) {
			if (mode == 0) {
				selectedMarker = null;
				radiusCircle = null;
			}

		} else if (requestType == 1006) {
			requestFenceList();
		}
		super.doFailResult();
	}

	/**
	 * Same handling as doFailResult, for the other failure callback.
	 */
	@Override
	protected void doFail() {
		super.doFail();
		dismissDialog();
		if (requestType == codeDelete) {
			if (mode == 0) {
				selectedMarker = null;
				radiusCircle = null;
			}

		} else if (requestType == 1006) {
			requestFenceList();
		}
	}

	/**
	 * Skipped with a toast when there is no network. requestType is then not changed, and no
	 * dialog is shown.
	 */
	protected void requestFenceList() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}
		showProgressDialog(getString(R.string.dialog_loading));
		requestType = codeQuery;
		RequestParams params = new RequestParams();
		params.addBodyParameter("imei", imei);
		super.httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.getfzwlOrder), params);
	}

	/**
	 * Safe to call repeatedly, because the manager is released and then set to null.
	 */
	public void stopLocating() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	/**
	 * Builds the same view as getInfoWindow, bound to the tapped marker through bindInfoWindow.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		View infoView = getLayoutInflater().inflate(R.layout.wl_infowindow,
				null);

		bindInfoWindow(marker, infoView);

		return infoView;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoView = getLayoutInflater().inflate(R.layout.wl_infowindow,
				null);

		bindInfoWindow(marker, infoView);
		return infoView;
	}

	/**
	 * Handles results from AS1WLListActivity. 1001 centers on the returned point, 1002 reloads,
	 * and 1003 reloads and then centers on the returned point. 1004 enters add mode, and 1005
	 * reloads and enters add mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.log("resultCode", "result:???" + resultCode);
		if (requestCode == 1000) {

			if (resultCode == codeAdd) {
				// For result codes 1001 and 1003, data must be non-null, because the "data" extra
				// is read without a check.
				selectedPoint = (HashMap<String, String>) data
						.getSerializableExtra("data");
				if (selectedPoint != null) {
					String lat = selectedPoint.get("latitude");
					String lon = selectedPoint.get("longitude");
					if (!TextUtils.isEmpty(lat) && !"null".equals(lat)) {
						LatLng latLng2 = DateUtils.toMapLatLng(lat, lon);
						map.moveCamera(CameraUpdateFactory
								.changeLatLng(latLng2));
						map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
					}
				}
				selectedPoint = null;
			} else if (resultCode == codeDelete) {
				requestFenceList();
			} else if (resultCode == codeResultA) {
				LogUtil.log("isHave1003", "true");
				requestFenceList();
				selectedPoint = (HashMap<String, String>) data
						.getSerializableExtra("data");
			} else if (resultCode == codeResultB) {
				moreButton.performClick();
			} else if (resultCode == codeResultC) {
				requestFenceList();
				moreButton.performClick();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Leaving an edit mode undoes it. In mode 2 the fence's marker and circle are rebuilt
			// from the stored circle's center, radius and stroke color. The seek bar and switches
			// are reset, and the preview marker and circle are removed when a center was set.
			if (mode != 0) {
				if (mode == 2) {
					String id = selectedMarker.getSnippet();
					LogUtil.log("Tid", "value:>>" + id);
					if (!TextUtils.isEmpty(id)) {
						String state = selectedMarker.getTitle();
						Circle circle1 = circles.get(id);
						LatLng center = circle1.getCenter();
						addDeviceMarker(center, state, id);
						Double radius = circle1.getRadius();

						int color = circle1.getStrokeColor();
						circles.put(id, createCircle(center, radius, color));
					}

				} else if (mode == 3) {
					saveButton.setText(getString(R.string.btn_text_save));
				}
				radius = minRadius;
				radiusSeekBar.setProgress(0);

				inSwitch.setOn(false, false);
				outSwitch.setOn(false, false);
				centerButton.setVisibility(View.GONE);
				saveButton.setVisibility(View.GONE);
				moreButton.setVisibility(View.VISIBLE);
				mapButton.setVisibility(View.VISIBLE);
				drawer.setVisibility(View.GONE);
				this.bottomLayout.setVisibility(View.VISIBLE);
				if (selectedMarker != null && currentLatLng != null) {
					selectedMarker.remove();
					selectedMarker = null;
				}
				if (radiusCircle != null && currentLatLng != null) {
					radiusCircle.remove();
					radiusCircle = null;
				}
				mode = 0;
				currentLatLng = null;
			} else {
				// In list mode the back button closes the activity.
				finish();
			}
			break;
		// Entering add mode hides any open info window and forgets the selected fence, so that
		// save creates a new fence.
		case R.id.iv_more:
			if (selectedMarker != null) {
				if (selectedMarker.isInfoWindowShown()) {
					selectedMarker.hideInfoWindow();
				}
				selectedMarker = null;
			}
			mode = 1;
			progressLayout.setVisibility(View.VISIBLE);
			centerButton.setVisibility(View.VISIBLE);
			openDrawer();
			break;
		case R.id.btn_center_point:
			placeFenceAtCamera();
			break;
		case R.id.btn_loc:
			startLocating();
			break;
		case R.id.iv_map:
			Intent intent = new Intent(context, AS1WLListActivity.class);
			intent.putExtra("imei", imei);
			startActivityForResult(intent, 1000);
			break;
		case R.id.btn_save:
			// Adding refuses an armed fence once 10 are armed. It also needs a center placed with
			// the center-point button, otherwise it shows a toast.
			if (mode == 1) {
				if (enabledCount >= maxCount
						&& (inSwitch.isOn() || outSwitch.isOn())) {
					MyTools.showToast(context, R.string.toast_map_wl_out_tip);
					break;
				}
				if (currentLatLng != null) {
					showNameDialog("");
				} else {
					MyTools.showToast(context, R.string.toast_map_wl_xd_tip);
				}
			} else if (mode == 2) {
				if (selectedMarker != null) {
					String address = selectedMarker.getSnippet();
					fenceName = notes.get(address);
					showNameDialog(address);
				}
			} else {
				if (selectedMarker != null) {
					submitEditFence("", selectedMarker.getSnippet(), "");
				}
			}
			break;
		case R.id.iv_search:
			String name = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				MyTools.showToast(context, "请输入查询地址");
			} else {
				searchPlace(name);
			}
			// The keyboard is hidden whether or not a search was started.
			DateUtils.hideSoftInput(this);
			break;
		}
	}

	/**
	 * The cache directory is set before the map view is created. mapView.onCreate runs before
	 * initView reads the map from it, and initView runs before the first request is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_wl_location_layout);
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		ViewUtils.inject(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);
		// Width of the screen minus 40 dp, used as the track width by updateRadiusLabel.
		screenWidth = DateUtils.getScreenWidth(context)
				- DateUtils.dip2px(context, 40);
		imei = getIntent().getStringExtra("imei");
		String type = getIntent().getStringExtra("type");
		initView();
		requestFence(imei, type);
	}

	/**
	 * Location updates stop before the activity and the map view are torn down.
	 */
	@Override
	protected void onDestroy() {
		stopLocating();
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * A tap on the info window itself only closes it. The buttons inside it have their own
	 * listeners.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * The city code from the fix scopes later POI searches. After one fix, location updates stop,
	 * so the btn_loc button or another startLocating call is needed for a new fix.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {

		if (location != null && location != null) {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			cityCode = location.getCityCode();
			LatLng latLng = new LatLng(latitude, longitude);
			if (locatedOnce) {
				map.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
				map.moveCamera(CameraUpdateFactory.zoomTo(16f));
			}
			locatedOnce = true;
			showCenterMarker(latLng);
			stopLocating();
		}
	}

	/**
	 * A tap on empty map closes whichever info window is open, whether for the selected fence or
	 * for the last marker tapped while editing.
	 */
	@Override
	public void onMapClick(LatLng latlon) {
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
		if (lastTappedMarker != null) {
			lastTappedMarker.hideInfoWindow();
		}

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the tap. In editing modes a tap only hides the window and
		// schedules RestoreMarkerTask after 300 ms. In list mode the tapped marker becomes the
		// target of save and back, and its info window (modify, arm / disarm) opens.
		if (mode == 1 || mode == 2 || mode == 3) {
			if (marker.isInfoWindowShown()) {
				marker.hideInfoWindow();
			}
			new Handler().postDelayed(new RestoreMarkerTask(this), 300);
			lastTappedMarker = marker;
		} else {
			selectedMarker = marker;
			marker.showInfoWindow();
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail item, int rcode) {

	}

	/**
	 * Results for an older query are ignored. For the current query the camera animates to the
	 * first POI at zoomLevel. Any non-zero code shows the same no-result toast.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		dismissDialog();
		if (rcode == 0) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(poiQuery)) {
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();
					if (poiItems != null && poiItems.size() > 0) {

						// The overlay object is used only to read the first POI's point. It is not
						// added to the map.
						PoiOverlay poiOverlay = new PoiOverlay(map, poiItems);
						LatLonPoint latLonPoint = poiOverlay.getPoiItem(0)
								.getLatLonPoint();

						map.animateCamera(CameraUpdateFactory.newLatLngZoom(
								CoordinateUtil.toLatLng(latLonPoint), zoomLevel));


					} else {
						MyTools.showToast(context, getString(R.string.no_result));
					}
				}
			} else {
				MyTools.showToast(context, getString(R.string.no_result));
			}
		} else if (rcode == 27) {
			MyTools.showToast(context, getString(R.string.no_result));
		} else if (rcode == 32) {
			MyTools.showToast(context, getString(R.string.no_result));
		} else {
			MyTools.showToast(context, getString(R.string.no_result));
		}
	}

	/**
	 * Example: progress 0 gives a 50 m radius. Once a center is placed, the green preview circle
	 * is resized, or created if it does not exist yet.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		radius = progress + minRadius;
		updateRadiusLabel();
		if (currentLatLng != null) {
			if (radiusCircle != null) {
				LogUtil.log("isRemove", "true");
				radiusCircle.setRadius(radius);
			} else {
				addRadiusCircle(currentLatLng, radius, Color.GREEN);
			}
		}

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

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
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Every edit sends a new input-tips request for the trimmed text, and InputTipsListener
	 * receives the suggestions. A failure to send is ignored.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String name = s.toString().trim();
		Inputtips inputTips = new Inputtips(context,
				new InputTipsListener(this));
		try {
			inputTips.requestInputtips(name, "");
		} catch (AMapException e) {
		}
	}

	@Override
	public void onTouch(MotionEvent arg0) {

	}

}
