/*
 * Shows a map in one of three modes, chosen by the "flag" intent extra: a paged card strip with a
 * search box, a single marker at a passed-in latitude/longitude, or a walking route from the
 * device's first location fix to that point. onCreate injects the views and sets up the map and
 * route searcher in initViews, then starts a location request. The first fix moves the location
 * marker and, in route mode, starts the walk query; its callback fills the time, distance and
 * road-name texts and draws the path as dotted segments. Keyword search runs from searchPoi to
 * onPoiSearched, which centres the map on the first hit. The field ll is shared by all of these:
 * it holds the target point until the first fix replaces it with the device position.
 */
package com.privibex.mobile.activity.v5new;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.anim.view.ViewProperties;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.active.AddressCallback;
import com.privibex.mobile.activity.v3new.active.AddressHelper;
import com.privibex.mobile.activity.v3new.active.AddressResult;
import com.privibex.mobile.util.CoordinateUtil;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.OffLineMapUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BikeStroeMapActivity extends BaseActivity implements ViewPager.OnPageChangeListener,TextWatcher, View.OnClickListener,AMapLocationListener, AMap.OnMapClickListener, 
PoiSearch.OnPoiSearchListener,RouteSearch.OnRouteSearchListener, AddressCallback, Runnable{ 
	/**
	 * Starts at a fixed point and is overwritten by the intent's coordinates in modes 1 and 2, by
	 * the first search hit, and by the location fix; onLocationChanged reads it before overwriting
	 * it.
	 */
	LatLng ll = new LatLng(36.061, 103.834);
	private Handler handler = new Handler();
	private int requestCode;
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	@ViewInject(R.id.btn_right) 
	private Button rightButton;
	@ViewInject(R.id.text_title)
	TextView titleView;
	@ViewInject(R.id.tv_dis)
	private TextView distanceView;
	@ViewInject(R.id.tv_address)
	private TextView addressView;
	private long duration;
	private String distanceText;
	@ViewInject(R.id.rl_search)
	RelativeLayout searchLayout;
	@ViewInject(R.id.iv_search)
	private ImageView searchIcon;
	@ViewInject(R.id.ll_detail)
	LinearLayout detailLayout;
	@ViewInject(R.id.et_search)
	AutoCompleteTextView searchInput;
	private int flag; //0:代表站点列表；1:代表站点位置；2：代表路线规划
	AMap aMap;
	private MapView mapView;
	private AMapLocation currentLocation; //当前位置
	Marker locationMarker; //位置标记
	private RouteSearch routeSearch;
	private WalkRouteResult walkRouteResult;
	private MarkerOptions markerOptions;
	double latitude, longitude;
	/**
	 * Passed unchanged as the mode of every walk route query built in searchWalkRoute.
	 */
	private int routeMode = 0;//交通方式
	Polyline routeLine;
	private int zoomLevel = 16;
	private LocationManagerProxy locationManager = null;
	private List<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	@ViewInject(R.id.viewpager)
	ViewPager viewPager;
	private PlanPagerAdapter pagerAdapter;
	private List<View> viewList = new ArrayList<View>();
	private HashMap<String, Marker> markerMap = new HashMap<String, Marker>();
	private PoiSearch poiSearch;
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query poiQuery;// Poi查询条件类
	private int pageNum = 1,pageSize = 20; //查询结果页码 每页显示的数量
	/**
	 * cityCode starts empty and is filled from the location fix's "citycode" extra or from an
	 * address callback; searchPoi passes it as the search area.
	 */
	private String defaultCityCode = "4403", cityCode = "";
	/**
	 * onWalkRouteSearched appends each road name and "-->" to this text; nothing in this class
	 * resets it, so a second route result would be added after the first.
	 */
	private String routeNames = "途径点：";
	private AddressHelper addressHelper;
	int startIndex = 1;
	/**
	 * Holds every dotted segment that drawRoute adds to the map.
	 */
	List<Polyline> polylines = new ArrayList<Polyline>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_near_store_map);
		// Set before the MapView is created and given onCreate on the next lines, so the map is
		// built with this cache directory in place.
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		mapView = (MapView) findViewById(R.id.bmapView);
	    // The MapView gets the activity's lifecycle calls by hand: onCreate here, then onResume,
	    // onPause, onSaveInstanceState and onDestroy further down.
	    mapView.onCreate(savedInstanceState);
		// Fills the @ViewInject fields; initViews uses those views, so it must run after this
		// call.
		ViewUtils.inject(this);
		// A missing extra gives 0, which is the station list mode.
		flag = getIntent().getIntExtra("flag", 0);
		initViews();
		startLocating(); //请求定位
		if(flag == 0){ //站点列表模式
			detailLayout.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			setupPager();
		}else if(flag == 1){ //站点位置模式
			searchLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			// Missing extras default to 0.0, so the marker would then be placed at latitude 0,
			// longitude 0.
			latitude = getIntent().getDoubleExtra("lat", 0.00);
			longitude = getIntent().getDoubleExtra("lon", 0.00);
			ll = new LatLng(latitude, longitude);
			showPosition(ll);
		}else{ //站点路线模式
			searchLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			detailLayout.setVisibility(View.VISIBLE);
			latitude = getIntent().getDoubleExtra("lat", 0.00);
			longitude = getIntent().getDoubleExtra("lon", 0.00);
			ll = new LatLng(latitude, longitude);
			// In route mode ll stays the station until the first location fix, which uses it as
			// the route's end point.
			showPosition(ll);
		}
		// Every keystroke then reaches onTextChanged, which asks for input tips.
		searchInput.addTextChangedListener(this);
	}

	/**
	 * 在地图中显示位置
	 */
	private void showPosition(LatLng point){
		// Replaces the shared markerOptions field, which placeMarker also uses when it creates the
		// location marker.
		markerOptions = new MarkerOptions();
		markerOptions.position(point);
		markerOptions.perspective(true);
		markerOptions.draggable(true);
		// The point sits at the icon's horizontal centre and 80% of the way down it.
		markerOptions.anchor(0.5f, 0.8f);//设置该标记的锚点
		markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.location_arrows)));
		markerOptions.setFlat(true);
		List<MarkerOptions> ls = new ArrayList<MarkerOptions>();
		ls.add(markerOptions);
		// Each call adds a new marker, so markers from earlier searches stay on the map.
		aMap.addMarkers(ls, true);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
		// Panning and zooming are two separate camera moves; the zoom uses zoomLevel (16).
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
	}
	/**
	 * 绘制路线
	 */
	private void drawRoute(final List<LatLonPoint> points) {
		 if (points != null) {
			 // The segments are added in a posted task, so they appear only after the calling
			 // callback returns.
			 handler.post(new Runnable() {
				@Override
				public void run() {
					// n points give n-1 segments: 4 points draw 3 segments. With 0 or 1 points the
					// loop bound is -1 or 0, so nothing is drawn.
					for (int i = 0; i < points.size()-1; i++) {
						LatLng llg1 = CoordinateUtil.toLatLng(points.get(i));
						LatLng llg2 = CoordinateUtil.toLatLng(points.get(i + 1));
						PolylineOptions rop = new PolylineOptions();
						rop.add(llg1);
						rop.add(llg2);
						rop.color(getResources().getColor(R.color.red));
						rop.width(7);
						Polyline polyline = aMap.addPolyline(rop);
						polyline.setDottedLine(true);
						polylines.add(polyline);
					}
				}
			});

		}
	}

	/**
	 * Creates the location marker on the first call, centre-anchored, and only moves it on later
	 * calls.
	 */
	private void placeMarker(LatLng latLng){
		if(locationMarker == null){
			markerOptions = new MarkerOptions();
			markerOptions.position(latLng);
			markerOptions.draggable(true);
			markerOptions.anchor(0.5f, 0.5f);//设置该标记的锚点
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),  R.drawable.location_marker)));
			locationMarker = aMap.addMarker(markerOptions);
		}else{
			locationMarker.setPosition(latLng);
		}
	}

	private void searchPoi(String key) {
		// The progress dialog opened here is closed at the start of onPoiSearched.
		showProgressDialog(getString(R.string.toast_lushu_searching_tip));
		poiQuery = new PoiSearch.Query(key, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        poiQuery.setPageSize(10);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(0);// 设置查第一页
		// A new PoiSearch per call; it only asks for the first page of at most 10 items.
		poiSearch = new PoiSearch(this, poiQuery);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
    public void onPoiSearched(PoiResult result, int rCode) {
		dismissDialog();
		// Only code 0 goes on to read results; every other code shows the same no-result toast.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Drops a late result whose query is no longer the latest poiQuery, for example
				// after a second search has been started.
				if (result.getQuery().equals(poiQuery)) {// 是否是同一条
					poiResult = result;
					// poiItems存储了返回的poi列表
					List<PoiItem> poiItems = poiResult.getPois();
					if (poiItems != null && poiItems.size() > 0) {

                        // The overlay is only used to read the first item; the camera animates
                        // there and showPosition marks it.
                        PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
						aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(CoordinateUtil.toLatLng(poiOverlay.getPoiItem(0).getLatLonPoint()), zoomLevel));
						ll = CoordinateUtil.toLatLng(poiOverlay.getPoiItem(0).getLatLonPoint());
						showPosition(ll);
					} else {
						MyTools.showToast(context, getString(R.string.no_result));
					}
					// Leaves once a current query is handled; a result for an older query falls
					// through without any toast.
					return;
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
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}


	private void handleSearchText(String searchText) {
	}

	private void startLocating(){
		locationManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates every 2000 ms or 10 m, delivered to
		// onLocationChanged.
		locationManager.requestLocationUpdates("lbs", 2000, 10, this);
		// Runs this activity's run() after 12 s; it stops locating if no fix has arrived by then.
		handler.postDelayed(this, 12000);
	}

	private void stopLocating(){
		// The null check lets onLocationChanged, run and onPause each call this, whether or not
		// locating is still running.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}


	/**
	 * 初始化视图
	 */
	private void initViews(){
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		searchIcon.setOnClickListener(this);
	    // The title follows the mode; mode 1 leaves the right button's text as the layout defines
	    // it.
	    if(flag == 0){
	    	titleView.setText(R.string.tv_store_list_title);
	    	rightButton.setText(R.string.btn_text_yes);
		}else if(flag == 1){
			titleView.setText(R.string.tv_title_detail);
		}else{
			titleView.setText(R.string.tv_store_plan_address);
			rightButton.setText(R.string.btn_text_yes);
		}
	    ActivityTaskManager.getInstance().putActivity("MyLocaltionActivity", this);
        // The map is fetched and set up only once, the first time this runs.
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap(); //设置地图
        }
        addressHelper = new AddressHelper(getApplicationContext());
		// Address results come back through onAddressResult, which replaces cityCode.
		addressHelper.setCallback(this);
		routeSearch = new RouteSearch(this);
		// Walk route results arrive in onWalkRouteSearched.
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * 设置Map
	 */
	private void setupMap(){
		aMap.setOnMapClickListener(this);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.getUiSettings().setZoomPosition(0);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btn_back: //返回
			finish();
			break;
		case R.id.iv_search:
			// Empty input after trimming shows a hint instead of searching; the soft keyboard is
			// hidden in both cases.
			String searchText = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(searchText))
				MyTools.showToast(context, R.string.toast_input_address_tip);
			else
				searchPoi(searchText);
			DateUtils.hideSoftInput(this);
			break;
		}
	}
	
	// 定位
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, and locating goes on until the 12 s timeout.
		if (location != null) {
			// 路线规划：从这次定位步行到传入的站点（ll 此时还是站点）
			if (flag == 2) {
				// This must stay above the assignment to ll below; moved after it, the route would
				// run from the device's position back to itself.
				searchWalkRoute(new LatLonPoint(location.getLatitude(), location.getLongitude()), new LatLonPoint(ll.latitude, ll.longitude), null);
			}
			currentLocation = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			ll = new LatLng(latitude , longitude);
			Bundle locBundle = location.getExtras();
			// Reset first, so a fix without extras leaves an empty city code and not the previous
			// one.
			cityCode = "";
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
			}
			placeMarker(ll);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(ll));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
			// Only the first non-null fix is handled; after it the timeout in run() finds
			// currentLocation set and does nothing.
			stopLocating();
		}
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// When requestCode is 1002 the pager is rebuilt with a new adapter after handleSearchText.
		if (requestCode == 1002) {
			handleSearchText(result);
			setupPager();
		}		
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String newText = s.toString().trim();
		// A tips request goes out for the trimmed text on every change, across the whole country;
		// the listener does nothing with the returned tips, and request errors are caught and
		// dropped.
		Inputtips inputTips = new Inputtips(context,  new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(List<Tip> list, int rCode) {}
		});
		try {
			inputTips.requestInputtips(newText, "");// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
		} catch (AMapException e) {
		}
	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}


	@Override
	public void onAddressResult(AddressResult paramAddressResult) {
		dismissDialog();
		String address = paramAddressResult.address;
		// The city code from the address result replaces whatever the location fix set.
		cityCode = paramAddressResult.cityCode;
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
		stopLocating();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 步行路线查询
     */
    public void searchWalkRoute(LatLonPoint start, LatLonPoint end, List<LatLonPoint> viaPoints) {
        // The dialog opened here is closed in onWalkRouteSearched.
        showProgressDialog(getString(R.string.dialog_select_point2));
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, routeMode);
        routeSearch.calculateWalkRouteAsyn(query);
    }

	@Override
	public void onBusRouteSearched(BusRouteResult paramBusRouteResult,
			int paramInt) {

	}
	/**
	 * 路线查询回调
	 */
	@Override
	public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
		dismissDialog();
		// Only the first path is used; errorCode is not checked, only whether any path came back.
		if (walkRouteResult != null && walkRouteResult.getPaths() != null && walkRouteResult.getPaths().size() > 0) {
			this.walkRouteResult = walkRouteResult;
			WalkPath walkPath = this.walkRouteResult.getPaths().get(0);
			duration = walkPath.getDuration(); //持续时间
			// The distance in metres is divided by 1000 and shown with two decimals: 1234 m gives
			// "1.23".
			distanceText = DateUtils.formatDecimal(walkPath.getDistance()/1000f, 2); //距离
			List<WalkStep> steps = walkPath.getSteps();//所有路段
			int route_count = steps.size();
			String roadname="";
			List<LatLonPoint> points = new ArrayList<LatLonPoint>();
			points.clear();
			for(int j = 0; j < route_count; j++){
				roadname = (steps.get(j).getRoad());
				// Steps with no road name add neither text nor points, so their stretch of the
				// path is not drawn.
				if (!TextUtils.isEmpty(roadname)) {
					routeNames += roadname + "-->";
					points.addAll(steps.get(j).getPolyline());
				}
			}
			// Shows, for example, the formatted walking time followed by "(1.23公里)".
			distanceView.setText("步行时间："+ MyTools.fromTimetoString(duration) + "(" + distanceText + "公里)");
			addressView.setText(routeNames);
			LogUtil.log("roadNames>>>>>>>>", "路名：" + routeNames);
			if (points != null) {
				drawRoute(points);
			}
		} else {
			dismissDialog();
			MyTools.showToast(context, getString(R.string.no_result));
			}
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult paramDriveRouteResult,
			int paramInt) {
	}

	@Override
	public void run() {

		// Timeout for startLocating: if no fix has arrived after 12 s, updates are stopped.
		if(currentLocation == null)
		{
			stopLocating();
		}
	}

	private void setupPager(){
		pagerAdapter = new PlanPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Adds 5 px between pages.
		viewPager.setPageMargin(5); //设置page间间距
	}

	/**
	 * ViewPager适配器
	 */
	class PlanPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A fixed 100 cards; each card shows its own position number after "位置：".
			return 100;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new card view is inflated for each position; destroyItem removes it from the
			// container again.
			View view = getLayoutInflater().inflate(R.layout.item_map_detail, null);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_plan);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
			TextView tvDetail = (TextView) view.findViewById(R.id.tv_detail);

			tvName.setText("位置：" + position);
			tvDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail link on any card opens the photo list, with no extras.
					Intent intent = new Intent(context, PothoListActvity.class);
					startActivity(intent);
				}
			});
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so this is a plain identity check.
			return view == object;
		}
	}
	/**
	 * position is a page's offset in page widths: 0 is centred, -1 is one page to the left, 1 one
	 * page to the right. Pages at or left of centre turn about their right edge and pages up to
	 * one width to the right turn about their left edge, by 90 times position degrees about the Y
	 * axis. For example, -0.5 gives -45°. Pages further than one width to the right are left as
	 * they were.
	 */
	class RotatePageTransformer {
		public void transformPage(View view, float position) {

			if (position <= 0f) { // [-Infinity,0)
				ViewProperties.setPivotX(view, view.getMeasuredWidth());
				ViewProperties.setPivotY(view, view.getMeasuredHeight() * 0.5f);

				ViewProperties.setRotationY(view, 90f * position);
			} else if (position <= 1f) { // [0,1]

				ViewProperties.setPivotX(view, 0);
				ViewProperties.setPivotY(view, view.getMeasuredHeight() * 0.5f);

				ViewProperties.setRotationY(view, 90f * position);

			}
		}
	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
		// support-v4 r7 has no setPageTransformer: the pages are turned here while the pager scrolls.
		for (int c = 0; c < viewPager.getChildCount(); c++) {
			View page = viewPager.getChildAt(c);
			// Offset of each attached page: with a width of 1080, a page left of 1080 and scrollX
			// 540 give 0.5, which turns the page 45° about its left edge.
			new RotatePageTransformer().transformPage(page, (page.getLeft() - viewPager.getScrollX()) / (float) viewPager.getWidth());
		}
	}

	@Override
	public void onPageSelected(int i) {
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}
}
