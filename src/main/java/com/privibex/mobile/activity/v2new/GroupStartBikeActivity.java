/*
 * Runs a group ride screen. It shows the rider on an AMap map, takes speed, time, mileage and
 * position broadcasts from GpsService, and draws the ridden path from sport details in the local
 * database. On each broadcast it posts the rider's own position to the server and moves the other
 * riders' avatar markers to match the response. Photos taken or picked during the ride go through
 * an edit screen and come back as map markers. The "isdw" flag in shared preferences records
 * whether this screen started GpsService. That flag decides whether ending the ride first stops
 * and saves the service's data or goes straight to the end upload.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.desmond.squarecamera.CameraActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.dialog.EndBikeDialog;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.service.GpsService;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.OffLineMapUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.mobile.util.VolleyUtil;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组队骑--地图显示
 * 
 */
public class GroupStartBikeActivity extends Activity implements
		AMap.OnMarkerClickListener, View.OnClickListener, LocationSource,
		AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener,
		AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnMapTouchListener {
	/**
	 * Static, so a lock acquired by one instance can be released by the next; onResume always
	 * releases the previous lock before acquiring a new one.
	 */
	public static PowerManager.WakeLock wakeLock;
	private MapView mapView;
	private AMap aMap;
	/**
	 * Last known latitude and longitude, starting at the default map centre; updated by AMap fixes
	 * and, while following is paused, by broadcasts, then used for photos, uploads and camera
	 * bounds.
	 */
	double latr = 22.55;
	double lon = 114.05;
	int alt = 0;// 海拨
	/**
	 * Ridden path: rebuilt from the database on the first broadcast, then extended one point at a
	 * time while speed is positive.
	 */
	private ArrayList<LatLng> latlngList_path = new ArrayList<LatLng>();
	/**
	 * Sport details that carry a photo; filled only while isFirst is true and also appended when a
	 * photo edit returns.
	 */
	private ArrayList<SportDetail> latlngList_path_pics = new ArrayList<SportDetail>();
	private List<SportDetail> SportDetails = new ArrayList<SportDetail>();
	private List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
	/**
	 * Positions of route markers, written on the route-loading worker thread and read in
	 * onMapLoaded, so both sides lock on the list.
	 */
	private ArrayList<LatLng> list_mark = new ArrayList<LatLng>();
	private Context context;
	private SportsDataBean dataBean;
	/**
	 * Ride id, replaced by "mid" from the "cdMap" extra and written to shared preferences.
	 */
	private String mid = "0";
	/**
	 * Ride start key for database queries and the end upload; replaced by the GpsService data
	 * bean's start time on each broadcast.
	 */
	private String start_time;
	/**
	 * While true, the next getSportDetail call puts latlngList_path_pics on the map and then
	 * clears it.
	 */
	private boolean isFirst = true;
	/**
	 * True while a photo is being taken or edited; path drawing is skipped meanwhile.
	 */
	private boolean isPic = false;
	/**
	 * Drawing mode passed to drawLine: 1 redraws the whole path, 0 draws only the newest segment.
	 */
	private int dType = 1;
	/**
	 * Ensures the start marker is added only once.
	 */
	private boolean isDraw = false;

	private MyReceiver receiver;

	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_speed)
	private TextView tv_speed;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_zlc)
	private TextView tv_zlc;
	@ViewInject(R.id.tv_zrs)
	private TextView tv_zrs;
	/**
	 * Ride distance in km as text from the data bean; stopSports compares it with 0.05.
	 */
	private String str_mileage = "0.00";
	@ViewInject(R.id.iv_right)
	private ImageView btn_right;
	/**
	 * Speed from the latest broadcast; an incremental path point is added only when it is
	 * positive.
	 */
	Double speed1 = 0.0;
	Bitmap bitmap = null;
	/**
	 * Number of photos already stored for this ride, counted on the camera button and sent to the
	 * edit screen as "pos".
	 */
	private int size;
	/**
	 * Cleared while a location upload is in flight so each broadcast cannot start another; both
	 * callbacks set it again.
	 */
	private boolean isUpload = true;
	private DataHelper dataHelper;
	/**
	 * Avatar markers of other riders, keyed by uid.
	 */
	private HashMap<String, Marker> markers = new HashMap<String, Marker>();
	private HttpUtils httpUtils;
	private HttpHandler<String> httpHandler;
	/**
	 * uids holds riders with a marker or a pending avatar load; tempUids is a per-response copy
	 * used to find riders missing from the latest response.
	 */
	private List<String> uids = new ArrayList<String>();
	private List<String> tempUids = new ArrayList<String>();
	private TopPopupWindow captrue_pop;
	private Marker marker;
	/** 图片相关的请求码 **/
	private static final int TAKE_PICTURE = 9801;
	/**
	 * The request codes are matched in onActivityResult.
	 */
	private static final int CROP_BIG_PICTURE = 9802;
	private static final int PHOTO_PICKED_WITH_DATA = 9803;
	private static final int PHOTO_PICKED_WITH_CORP = 9804;
	private LuShuBean lushBean;

	/**
	 * Photo detail built in storeInSD and replaced by the one returned from the edit screen.
	 */
	SportDetail sd;
	/**
	 * Time and address of the latest AMap fix; storeInSD refuses to create a photo while address
	 * is empty.
	 */
	String time;
	String address;

	/**
	 * Extra key read by CopyBigPic2 for the cropped image Uri.
	 */
	public static final String CROP_IMAGE_URI = "crop_image_uri";
	public static final String IMAGE_URI = "iamge_uri";
	public static final String ACTION_CROP_IMAGE = "ANDROID.INTENT.ACTION.PRIVIBEX.CROP";

	/**
	 * The edit screen is started with PHOTO_EDIT_RESULT and answers with PHOTO_EDIT_RESULTCODE,
	 * which is not RESULT_OK, so onActivityResult handles it in its non-OK branch.
	 */
	private static final int PHOTO_EDIT_RESULT = 4;
	private static final int PHOTO_EDIT_RESULTCODE = 5;

	
	/**
	 * Avatar loading settings: 60x60 target, disk cache only, RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;
	private ImageSize mImageSize;

	/**
	 * Holds the delayed re-follow callback posted in onTouch; it is cleared on re-follow and in
	 * onDestroy, because a static handler outlives the activity.
	 */
	private static Handler handler = new Handler();
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Temporary marker at the camera centre while following is paused; removed on the first fix
	 * after following resumes.
	 */
	private Marker mMyMarker;
	/**
	 * True while location following is paused by a map drag.
	 */
	private boolean isTouch = false;
	/**
	 * i counts received broadcasts; type is set by the route initMarkOpt to choose an icon.
	 */
	private int i, type;
	/**
	 * The "cdMap" extra; it supplies "mid", "type" and "rid" and must be present for
	 * uploadEndData.
	 */
	private HashMap<String, String> map;
	/**
	 * Ride type from cdMap; 0 asks for a name and description before the end upload.
	 */
	private int mType;
	/**
	 * Preferences file holding "isdw", "mid", "start_time" and a fallback "uid".
	 */
	private SharedPreferences shared;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_end)
	private Button btn_end;
	@ViewInject(R.id.btn_reLocation)
	private Button btn_reLocation;
	private String desc;
	private String name;

	@ViewInject(R.id.v_ll)
	private View v_ll;
	private EndBikeDialog enDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are injected before init because init uses them. MapsInitializer.sdcardDir is set
		// before the MapView is created so offline map data is found. mapView.onCreate must run
		// before init calls getMap.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_group_start_activity);
		context = this;
		dataHelper = new DataHelper(context);
		httpUtils = Xutils_HttpUtils.getHttpUtils(context);
		ViewUtils.inject(this);
		// 保存骑行开始时间
		start_time = sdf.format(new Date());
		shared = this.getSharedPreferences("is_nologin",
				Context.MODE_PRIVATE);

		MapsInitializer.sdcardDir =OffLineMapUtils.getSdCacheDir(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();
		initImageLoad();
	}

	/**
	 * Only moves the pause marker; does nothing while no such marker exists.
	 */
	private void addMyMarker(LatLng latlng) {
		if (mMyMarker != null) {
			mMyMarker.setPosition(latlng);
		}
	}

	/**
	 * Starts GpsService so it outlives this screen and binds it through the connection shared with
	 * MainActivityforv1; stopSports unbinds that same connection.
	 */
	private void startGpsLocation() {
		// 启动GPS
		context.startService(new Intent(context, GpsService.class));
		// 开始定位并绑定服务
		context.bindService(new Intent(context, GpsService.class),
				MainActivityforv1.conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * flag is the broadcast count. Calls come at counts 1, 6, 11 and so on, so only the first call
	 * (flag 1) reloads the whole path from the database; the later ones append the current
	 * position. Example: count 6 takes the else branch and adds arg0 only if speed1 is above zero.
	 */
	private void getSportDetail(int flag, LatLng arg0) {
		if (flag == 1) {
			if (SportDetails != null) {
				SportDetails.clear();
			}
			// Loads every stored point of this ride for the current user and persists mid and
			// start_time alongside.
			SportDetails = dataHelper.getSportsDetailById(start_time,
					Privibex_constant.uid);
			// 保存骑行mid(为了网络措施用)
			SharedPreferences.Editor eidtor = shared.edit();
			eidtor.putString("mid", mid);
			eidtor.putString("start_time", start_time);
			eidtor.commit();
			dType = 1;
			int size = SportDetails.size();
			if (size > 0) {
				if (latlngList_path != null) {
					latlngList_path.clear();
				}
				latlngList_path_pics.clear();
				LatLng latlon = null;
				for (int i = 0; i < size; i++) {
					SportDetail detail = SportDetails.get(i);

					String isPic = detail.getTemp2();

					double lat = Double.parseDouble(detail.getLat());
					double lon = Double.parseDouble(detail.getLon());
					// A point with a non-positive coordinate is not parsed into a new LatLng, so
					// the previous accepted point is added again in its place.
					if (lat > 0 && lon > 0) {
						latlon = new LatLng(lat, lon);
					}
					latlngList_path.add(latlon);
					// 有图片的添加到markers
					if (isFirst) {
						if (!TextUtils.isEmpty(isPic)) {
							latlngList_path_pics.add(detail);
						}
					}
				}
			}

		} else {
			dType = 0;
			if (arg0 != null && speed1 > 0) {
				latlngList_path.add(arg0);
			}
		}

		// 画出所走路线
		if (!isPic) {
			// A copy is passed because drawing runs on another thread while broadcasts keep
			// appending to the path.
			drawLine(new ArrayList<LatLng>(latlngList_path), dType);
		}

		// 把保存在数据库的照片图标显示到地图上
		if (isFirst) {
			addMarkersToMap(latlngList_path_pics);
			isFirst = false;
		}
	}

	private void init() {
		// The popup gets this activity as click listener, so its ll_save and ll_delete items
		// arrive in onClick.
		captrue_pop = new TopPopupWindow(GroupStartBikeActivity.this,
				GroupStartBikeActivity.this, "");
		btn_end.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btn_end);
		// tv_title 状态显示
		tv_title.setText("Gps定位中...");
		btn_back.setVisibility(View.GONE);
		btn_right.setVisibility(View.VISIBLE);
		btn_reLocation.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btn_reLocation);
		btn_right.setImageResource(R.drawable.v1_gj_camera);
		// Registered under this key so other screens can find it through ActivityTaskManager.
		ActivityTaskManager.getInstance().putActivity("NowTractActivity", this);
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

		Routeinfos = (List<Routeinfo>) getIntent().getSerializableExtra(
				"routeinfos");
		lushBean = (LuShuBean) getIntent().getSerializableExtra("lusuBean");

		map = (HashMap<String, String>) getIntent().getSerializableExtra("cdMap");
		if (map != null) {
			mid = map.get("mid");
			// Integer.parseInt throws if cdMap has no numeric "type".
			mType = Integer.parseInt(map.get("type"));
			// GpsService is started only once per ride: "isdw" stays true in preferences until
			// saveEndFlag clears it, so reopening this screen does not start it again.
			if (!shared.getBoolean("isdw", false)) {
			    // 启动GPS
				startGpsLocation();
				shared.edit().putBoolean("isdw", true).commit();
				shared.edit().putString("mid", mid).commit();
			}
		}
		if (lushBean != null) {
			// The planned route is read from the database off the main thread as a ";"-separated
			// list of "lat,lon" pairs, then drawn with its route markers.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String routeinfos = dataHelper.getBookRoadAllLoucsById(lushBean.getRid(), Privibex_constant.uid);
					if (!TextUtils.isEmpty(routeinfos)) {
						String[] routes = routeinfos.split(";");
						drawLine(routes);
						addMarkersToMap(Routeinfos);
					}
				}
			}).start();
		}

	}

	/**
	 * Turns the planned route's Routeinfo entries into markers and adds them in one call; a null
	 * list adds nothing.
	 */
	private void addMarkersToMap(List<Routeinfo> list) {
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Routeinfo detail = list.get(i);
				String type = detail.getTemp2();
				// typt 0普通；1关键；2言语；3照片； 5起点1 6途径点2 7终点3
				String no = detail.getSerialNo();
				if (type.equals("1") || no.equals("1") || no.equals("2")) {
					markerOptionlst.add(initMarkOpt(detail));
				}
				markerOptionlst.add(initMarkOpt(detail));
			}
		}
		aMap.addMarkers(markerOptionlst, true);
	}

	/**
	 * Picks the icon from the serial number: "1" keeps the start icon, "2" the end icon, otherwise
	 * temp2 empty or "0" gives the waypoint icon and anything else the flag icon. Each position is
	 * also recorded in list_mark for onMapLoaded.
	 */
	private MarkerOptions initMarkOpt(Routeinfo detail) {
		LatLng latlng = new LatLng(Double.parseDouble(detail.getLatitude()),
				Double.parseDouble(detail.getLongitude()));

		synchronized (list_mark) {
			list_mark.add(latlng);
		}

		String isFlag = detail.getTemp2();
		String no = detail.getSerialNo();
		if (no.equals("1")) {
			type = 2;
		} else if (no.equals("2")) {
			type = 3;
		} else {
			if (TextUtils.isEmpty(isFlag) || isFlag.equals("0")) {
				type = 4;
			} else {
				type = 5;
			}
		}

		String path = detail.getImgpath();
		if (TextUtils.isEmpty(path)) {
		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latlng);
		// The title is "date,imgpath,flag,desc,loc" because render splits on commas and reads
		// field 0 as title and field 1 as image path. Empty fields become "1" or "null" so
		// positions stay fixed; e.g. an empty image path gives "t,1,1,desc,null".
		if (isFlag.equals("1")) {
			String time = detail.getDate();
			String imgPath = detail.getImgpath();
			if (TextUtils.isEmpty(imgPath)) {
				imgPath = "1";
			}
			String loc = "null";
			if (TextUtils.isEmpty(loc)) {
				loc = "null";
			}
			String desc = detail.getTemp1();
			if (TextUtils.isEmpty(desc)) {
				desc = "null";
			}

			String data = time + "," + imgPath + "," + isFlag + "," + desc
					+ ',' + loc;
			markerOption.title(data).snippet(desc);
		}

		int res = R.drawable.lushu_zaqidianb;
		if (type == 3) {
			res = R.drawable.lushu_zczhongdianb;
		} else if (type == 4) {
			res = R.drawable.lushu_zbatujingb;
		} else if (type == 5) {
			res = R.drawable.lushu_zdbiaojib;
		}
		markerOption
				.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
						.decodeResource(getResources(), res)));
		return markerOption;
	}

	/**
	 * Each entry is "lat,lon". An empty entry stops the method before anything is drawn, and a
	 * line is drawn only when the input has more than one entry. Example: "22.5,114.0" and
	 * "22.6,114.1" give a two-point blue line.
	 */
	private void drawLine(String[] list) {
		int lenth = list.length;
		ArrayList<LatLng> data = new ArrayList<LatLng>();
		data.clear();
		for (int i = 0; i < lenth; i++) {
			if (TextUtils.isEmpty(list[i])) {
				return;
			}
			String[] str = list[i].split(",");
			if (!TextUtils.isEmpty(str[0]) && !TextUtils.isEmpty(str[1])) {
				LatLng latlng = new LatLng(Double.parseDouble(str[0]),
						Double.parseDouble(str[1]));
				data.add(latlng);
			}
		}
		if (lenth > 0) {
			if (lenth > 1) {
				PolylineOptions polylineOptions = new PolylineOptions()
						.addAll(data).color(Color.parseColor("#267fdb"))
						.width(10f);
				aMap.addPolyline(polylineOptions);
			}
		}
	}

	/**
	 * Adds one photo marker for each SportDetail; null adds an empty batch.
	 */
	private void addMarkersToMap(ArrayList<SportDetail> list) {
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				SportDetail detail = list.get(i);
				markerOptionlst.add(initMarkOpt(detail));
			}
		}
		aMap.addMarkers(markerOptionlst, true);
	}

	/**
	 * The title packs "temp4,temp3,isupload,temp1,temp5", so render shows temp4 as title and loads
	 * temp3 as the picture; the snippet is the address.
	 */
	private MarkerOptions initMarkOpt(SportDetail detail) {
		LatLng latlng = new LatLng(Double.parseDouble(detail.getLat()),
				Double.parseDouble(detail.getLon()));
		String title = detail.getTemp4();
		String address = detail.getTemp5();
		String url = detail.getTemp3();
		String desc = detail.getTemp1();
		String isup = detail.getIsupLoad();
		String data = title + "," + url + "," + isup + "," + desc + ','
				+ address;
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latlng);
		markerOption.title(data).snippet(address);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.v1_tuj)));
		markerOption.setFlat(true);
		return markerOption;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		// 设置定位监听
		aMap.setLocationSource(this);
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		aMap.setOnMapClickListener(this);
		// 设置定位的类型
		aMap.setMyLocationType(3);
		// Starts centred on the default latr and lon at zoom 18, before any fix arrives.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latr, lon)));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		aMap.setOnMapTouchListener(this);
	}

	/**
	 * 画出路线
	 * */
	private void drawLine(final ArrayList<LatLng> list, final int type) {
		// Runs on a worker thread. The first call with points adds the start marker at point 0.
		// Mode 0 draws only the newest two or three points, e.g. a five-point list draws points 3
		// to 5. Mode 1 draws the whole list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int lenth = list.size();
				if (lenth > 0) {
					if (!isDraw) {
						aMap.addMarker(new MarkerOptions()
								.position(list.get(0))
								.title("")
								.icon(BitmapDescriptorFactory
										.fromBitmap(BitmapFactory
												.decodeResource(
														getResources(),
														R.drawable.v1_start_mark))));
						isDraw = true;
					}

					if (lenth > 1) {
						if (type == 0) {
							if (lenth == 2) {
								PolylineOptions polylineOptions = new PolylineOptions()
										.add(list.get(lenth - 2))
										.add(list.get(lenth - 1))
										.color(Color.GREEN).width(10f);
								aMap.addPolyline(polylineOptions);
							} else if (lenth > 2) {
								PolylineOptions polylineOptions = new PolylineOptions()
										.add(list.get(lenth - 3))
										.add(list.get(lenth - 2))
										.add(list.get(lenth - 1))
										.color(Color.GREEN).width(10f);
								aMap.addPolyline(polylineOptions);
							}
						} else {
							PolylineOptions polylineOptions = new PolylineOptions()
									.addAll(list)
									.add(list.get(lenth - 1))
									.color(Color.GREEN)
									.width(10f);
							aMap.addPolyline(polylineOptions);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		// 先释放上一次持有的锁
		realsePower();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "nowT");
		wakeLock.acquire();
		super.onResume();
		// Each MapView lifecycle call mirrors the activity's, as the map view requires.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending re-follow callback, which would otherwise fire after the screen is
		// gone.
		handler.removeCallbacksAndMessages(null);
		// 取消息屏保
		realsePower();
		// Stops AMap location updates before the map is destroyed.
		deactivate();
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mapView != null) {
			mapView.onDestroy();
		}
	}

	
	/**
	 * Safe to call repeatedly: the lock is released only if held, then cleared.
	 */
	private void realsePower() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	@Override
	public void onLocationChanged(Location arg0) {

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

	/**
	 * Fixes are handled only while activated. The first fix after following resumes removes the
	 * pause marker. An empty address is replaced with a placeholder, so storeInSD accepts photos
	 * once any fix has arrived.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			if (isTouch) {
				isTouch = false;
				if (mMyMarker != null) {
					mMyMarker.remove();
				}
				mMyMarker = null;
			}
			latr = aLocation.getLatitude();
			lon = aLocation.getLongitude();
			time = PublicUtil.convertToTime(aLocation.getTime(),
					"yyyy-MM-dd HH:mm:ss");
			address = aLocation.getAddress();
			Log.i("address>>>", "address"+address);
			if (TextUtils.isEmpty(address)) {
				address = "未知地段";
			}
			// Passing the fix on lets the map draw its own location dot.
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Called by the map when the location layer is enabled. The manager is created only once
		// per activation, and updates are requested from "lbs" every 5000 ms with a 0.1 m minimum
		// distance.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 每5秒更新一次定位
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 0.1f, this);
		}
	}

	@Override
	protected void onStart() {
		// Registered once and unregistered only in onDestroy, so the null check prevents a second
		// registration after stop and start.
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.odiert.mobile.gpsService.action");
			context.registerReceiver(receiver, filter);
		}
		super.onStart();
	}

	@Override
	public void deactivate() {
		// Also called from endBike and onTouch; enabling the location layer again through
		// btn_reLocation makes the map call activate.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The photo popup is closed on any click before dispatching.
		if (captrue_pop != null) {
			captrue_pop.dismiss();
		}
		switch (id) {
		// ll_save opens the camera and ll_delete the gallery; both set isPic so path drawing waits
		// for the photo flow.
		case R.id.ll_save:
			isPic = true;
			takePicFromCamera();
			break;

		case R.id.ll_delete:
			isPic = true;
			takePhoto();
			break;
		case R.id.btn_end:
			boolean isdw = shared.getBoolean("isdw", false);
			// When this screen started GpsService, ending goes through stopSports to stop and save
			// it; otherwise it goes straight to endBike.
			if (isdw) {
				stopSports(true);// 结束骑行数据手动收集+定位
			} else {
				endBike();
			}
			break;
		case R.id.btn_reLocation:
			// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationEnabled(true);
			// 设置定位监听
			aMap.setLocationSource(this);
			aMap.setMyLocationType(3);
			handler.removeCallbacksAndMessages(null);
			break;

		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 手动从相册中取照片
	 */
	private void takePhoto() {
		// ACTION_PICK on the image store is tried first; if launching it throws,
		// ACTION_GET_CONTENT for images is tried, and if that fails too nothing happens.
		try {
			// Launch picker to choose photo for selected contact
			final Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {

			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * 去照相机采集图像
	 */
	private void takePicFromCamera() {
		// The result comes back under TAKE_PICTURE and goes to TakePicture.
		Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
		startActivityForResult(startCustomCameraIntent, TAKE_PICTURE);
	};

	public void TakePicture(Intent data) {
		// The returned Uri's path goes to the edit flow as type 1; a null Uri does nothing.
		if (null != data) {
			try {
				Uri photoUri = (Uri) data.getData();

				Log.i("info", "-2--imageUri---  " + photoUri);
				if (photoUri != null)
					storeInSD(photoUri.getPath(), 1);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void CopyBigPic2(Intent data, int type) {
		// Handles crop results. isPic is cleared first, and a missing CROP_IMAGE_URI extra shows a
		// toast instead.
		isPic = false;
		if (null != data) {
			try {
				Uri uri = data.getParcelableExtra(CROP_IMAGE_URI);
				if (null != uri) {
					storeInSD(uri.getPath(), type);
				} else {
					MyTools.showToast(context, "图片加载失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取相册中的图片
	 * */
	private void readLocalImage(Intent data) {
		// Converts the picked content Uri to a file path and starts the edit flow as type 0; an
		// unresolvable file shows a toast.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				try {
					storeInSD(PublicUtil.getFilePathByUri(uri, context), 0);
				} catch (FileNotFoundException e) {
					MyTools.showToast(context, "找不到该图片资源!");
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// OK results are sent on by request code. Any exception shows a toast and closes the
		// screen.
		if (resultCode == RESULT_OK) {

			try {
				switch (requestCode) {
				case PHOTO_PICKED_WITH_DATA:// CHOOSE PICTURE FROM ALBUM
					readLocalImage(data);
					break;
				case TAKE_PICTURE: { // 从相机返回的照片
					TakePicture(data);// 不用裁剪的
					break;
				}
				case PHOTO_PICKED_WITH_CORP: // 所有裁剪操作最后的返回
					CopyBigPic2(data, 2);
					break;

				case CROP_BIG_PICTURE: // 从相机拍照后的裁剪操作的返回
					CopyBigPic2(data, 1);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyTools.showToast(context, "系统异常，请稍后重试！");
				finish();
			}
		} else {
			try {
				// The edit screen's own result code returns the saved SportDetail. Setting isFirst
				// makes the next getSportDetail call put the photo list on the map, and clearing
				// isPic lets drawing resume.
				if (resultCode == PHOTO_EDIT_RESULTCODE) {
					if (requestCode == PHOTO_EDIT_RESULT) {
						isPic = false;
						isFirst = true;
						sd = (SportDetail) data.getSerializableExtra("data");
						if (sd != null) {
							latlngList_path_pics.add(sd);
						}
					}
				} else {
					// Any other result, such as a cancel, clears isPic and returns without calling
					// super.
					isPic = false;
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MyTools.showToast(context, "系统异常，请稍后重试！");
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * "file" Uris open directly, others through the content resolver; a missing file returns null.
	 */
	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream pictureStream = null;
		try {
			if (mUri.getScheme().equals("file")) {
				pictureStream = new FileInputStream(mUri.getPath());
			} else {
				pictureStream = getContentResolver().openInputStream(mUri);
			}
		} catch (FileNotFoundException e) {
		}

		return pictureStream;

	}

	// /获取Bitmap信息////
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			// inSampleSize 2 halves both dimensions, a quarter of the pixels; any failure returns
			// null.
			options.inSampleSize = 2;
			InputStream is = getInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} finally {
				if (is != null) is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	////// 拍照保存到本地额值///////
	private void storeInSD(String imageUri, int type) {
		try {
			if (!TextUtils.isEmpty(address)) {
				sd = new SportDetail(latr + "", lon + "", speed1 + "", alt
						+ "", Privibex_constant.uid, start_time, "", "1", imageUri,
						time, address, "0");

				Intent intent = new Intent(context, TractPicEditActivity.class);
				intent.putExtra("detail", sd);
				intent.putExtra("pos", size);
				intent.putExtra("type", type);
				startActivityForResult(intent, PHOTO_EDIT_RESULT);
			} else {
				isPic = false;
				MyTools.showToast(context, "无法获取当前位置,请稍后重试");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound by xUtils from the annotation, not through setOnClickListener.
	 */
	@OnClick({ R.id.iv_handler, R.id.iv_right, R.id.v_ll })
	public void onClick1(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_handler:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.iv_right:
			// 判断拍照的张数
			size = dataHelper.getSportsDetailPic(start_time, Privibex_constant.uid).size();
			if (size < 8) {
				captrue_pop.showAsDropDown(btn_right);
			} else {
				MyTools.showToast(context, "亲,8次机会已用完哦！");
			}
			break;
		case R.id.v_ll:
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Remembered so onMapClick can hide its info window; returning false keeps the map's
		// default click handling.
		this.marker = arg0;
		return false;
	}

	@Override
	public View getInfoContents(Marker arg0) {
		View infoContent = null;
		String title = arg0.getTitle();
		// Only markers with a non-empty title other than the two reserved labels get the custom
		// view; rider avatar markers have no title and get null.
		if (!TextUtils.isEmpty(title) && !title.equals("*队长*") && !title.equals("*队员*")) {
			infoContent = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			render(arg0, infoContent);
		}
		return infoContent;
	}

	public void uploadMyLoc(String latf, String lonr) {
		// Skipped without network or while an upload is pending. The uid falls back to the stored
		// one, with "001" as default, and an empty mid falls back to cdMap.
		if (NetworkUtils.isNetworkAvailable(context) && isUpload) {
			RequestParams params = new RequestParams();
			String uid = Privibex_constant.uid;
			if (TextUtils.isEmpty(uid)) {
				uid = shared.getString("uid", "001");
			}
			if (TextUtils.isEmpty(mid)) {
				mid = map.get("mid");
			}
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("mid", mid);
			params.addBodyParameter("lon", lonr);
			params.addBodyParameter("lat", latf);
			Log.i("loc>>", latf + "weidu:>>>>>>>>>>>>>>" + lonr);
			MyTools.addCommonParams(params);
			httpHandler = httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"http://api.example:800/app/lbsMUser.action",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							isUpload = true;
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							isUpload = true;
							getJsonData(arg0.result);
						}
					});
			// Cleared after sending so later broadcasts skip uploading until a callback sets it
			// again.
			isUpload = false;

		}
	}

	protected void getJsonData(String result) {
		// Only code 0 with a "response" array updates rider markers; a missing field throws
		// JSONException, which is caught.
		if (!TextUtils.isEmpty(result) && !result.equals("null")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					JSONArray array = jsonObject.getJSONArray("response");
					// 显示通讯图标
					if (array != null) {
						addNewMarkers(array);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void initImageLoad() {
		mImageSize = new ImageSize(60, 60);
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Synchronized around the shared rider collections. An empty response removes every rider
	 * marker. Otherwise each uid seen is removed from a copy of uids, so whatever is left belongs
	 * to riders who dropped out and loses its marker. Example: uids a, b and response a, c: b's
	 * marker is removed, a's is moved, c's avatar starts loading.
	 */
	private synchronized void addNewMarkers(JSONArray datas) {

		if (datas != null) {
			int size = datas.length();
			Log.i("datas>>>>>>>>>>", "数量：" + size);
			Log.i("markers>>>>>>>>>>", "数量：" + markers.size());
			if (size == 0) {
				uids.clear();
				int lenth = markers.size();
				if (lenth > 0) {
					Set<String> set = markers.keySet();
					Iterator<String> ite = set.iterator();
					while (ite.hasNext()) {
						markers.get(ite.next()).remove();
					}
					markers.clear();
				}
			}

			try {
				if (uids != null && uids.size() > 0) {
					tempUids.clear();
					tempUids.addAll(uids);
				} else {
					tempUids.clear();
				}

				for (int i = 0; i < size; i++) {
					JSONObject obj = datas.getJSONObject(i);
					String templat = obj.getString("lat");
					String templon = obj.getString("lon");
					final String Uid = obj.getString("uid");
					// 跳过自己
					if (Uid.equals(Privibex_constant.uid)) {
						continue;
					}

					final String photo = obj.getString("photo");
					final String username = obj.getString("username");
					final String Type = obj.getString("type");
					// The photo field is a relative path appended to the server base.
					String path = "http://api.example:800/" + photo;

					Marker marker = getMarker(Uid);
					if (tempUids != null && tempUids.size() > 0) {
						tempUids.remove(Uid);
					}

					if (!TextUtils.isEmpty(templat)
							&& !TextUtils.isEmpty(templon)) {
						final String lat = templat;
						final String lon = templon;
						if (marker != null) {
							// 找到之前的Markers,把它的位置设置成新的位置...
							marker.setPosition(new LatLng(Double
									.parseDouble(lat), Double.parseDouble(lon)));
						} else {
							// Recorded before the avatar load finishes so a later response can
							// find it in tempUids.
							if (uids != null && !uids.contains(Uid)) {
								uids.add(Uid);
							}

							// The marker is created in the load callback whether or not the avatar
							// arrived; without a bitmap it keeps the layout's default image.
							ImageLoader.getInstance().loadImage(path,
									mImageSize, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(
												String imageUri, View loadView,
												Bitmap loadedImage) {
											super.onLoadingComplete(imageUri,
													loadView, loadedImage);
											if (loadedImage != null) {
												addMarkerstoMap(Uid, username,
														Type, loadedImage,
														new LatLng(Double.parseDouble(lat), Double.parseDouble(lon)));
											} else {
												addMarkerstoMap(Uid, username, Type,
														null, new LatLng(Double
																.parseDouble(lat),
																Double.parseDouble(lon)));
											}
										}
										@Override
										public void onLoadingFailed(
												String imageUri, View loadView,
												FailReason failReason) {
											super.onLoadingFailed(imageUri, loadView,failReason);
											addMarkerstoMap(Uid,username, Type, null,
													new LatLng(Double.parseDouble(lat),
															Double.parseDouble(lon)));
										}
									});
						}
					}
				}
				Log.i("tempUidsSIze<<<<<<<<<", "长度：" + tempUids.size());
				if (tempUids != null && tempUids.size() > 0) {
					uids.removeAll(tempUids);
					for (int i = 0; i < tempUids.size(); i++) {
						String uid = tempUids.get(i);
						if (markers != null && markers.size() > 0) {
							Marker marker = markers.get(uid);
							if (marker != null) {
								marker.remove();
								markers.remove(uid);
							}
						}
					}
				}
				// Counts existing markers plus the user, so a rider whose avatar is still loading
				// is counted from a later response.
				int num = 1;
				if (markers != null) {
					num = markers.size() + 1;
				}
				tv_zrs.setText(" 当前骑行人数为 " + num + " 人");

			} catch (JSONException e) {
				// A malformed entry abandons the rest of this response, including the removals and
				// the count.
				e.getMessage();
			}

		}
	}

	/**
	 * Returns the rider's marker, or null when none exists.
	 */
	private Marker getMarker(String uid) {
		Marker markerTemp = null;
		if (markers != null) {
			int size = markers.size();
			if (size > 0) {
				markerTemp = markers.get(uid);
			}
		}
		return markerTemp;
	}

	/** 添加Marker到地图中。 */
	private void addMarkerstoMap(String id, String userName, String type,
			Bitmap bitmap, LatLng latlng) {
		// A marker is created only if none exists for this id, so two avatar callbacks for one
		// rider cannot add two. Type "0" swaps the badge and name background, an empty name gets a
		// placeholder, and the view is sized 60x81 dp before becoming the icon.
		if (markers == null || markers.size() <= 0
				|| markers.get(id) == null) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.dw_pop_icon, null);
			MarkerOptions markerOption = new MarkerOptions();
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			Button btn_bg = (Button) view.findViewById(R.id.btn_bg);
			tv_name.setText(TextUtils.isEmpty(userName) ? "无名氏" : userName);
			if (type.equals("0")) {
				((ImageView) view.findViewById(R.id.iv_modify))
						.setImageResource(R.drawable.chedui_qxgr);
				btn_bg.setBackgroundResource(R.drawable.chedui_name1);
			}
			ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_marker);

			if (bitmap != null) {
				iv_icon.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					PublicUtil.dip2px(context, 60),
					PublicUtil.dip2px(context, 81));
			view.setLayoutParams(params);
			markerOption.icon(BitmapDescriptorFactory.fromView(view));
			markerOption.position(latlng);
			Marker marker = aMap.addMarker(markerOption);
			markers.put(id, marker);
			// After adding, the camera fits both the user and the new rider with 100 dp padding.
			LatLngBounds.Builder buider = new LatLngBounds.Builder();
			buider.include(new LatLng(latr, lon));
			buider.include(latlng);
			LatLngBounds bounds = buider.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PublicUtil.dip2px(context, 100)));
		}
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		View infoContent = null;
		String title = arg0.getTitle();
		if (!TextUtils.isEmpty(title) && !title.equals("*队长*") && !title.equals("*队员*")) {
			infoContent = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			render(arg0, infoContent);
		}
		return infoContent;
	}

	@Override
	public void onMapLoaded() {
		// Fits the camera to the route markers recorded so far with 50 dp padding; a route still
		// loading on its worker thread is not included.
		if (list_mark != null && list_mark.size() > 0) {
			LatLngBounds.Builder buider = new LatLngBounds.Builder();
			synchronized (list_mark) {
				for (int i = 0; i < list_mark.size(); i++) {
					buider.include(list_mark.get(i));
				}
			}
			LatLngBounds bounds = buider.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PublicUtil.dip2px(context, 50)));
		}
	}

	public void render(Marker marker, View view) {
		// 添加小图标

		ImageView icon = ((ImageView) view.findViewById(R.id.badge));

		String title = marker.getTitle();
		if (!TextUtils.isEmpty(title)) {
			// Fields follow the comma layout built by both initMarkOpt methods. Field 1 is decoded
			// at half size when it names an existing file, otherwise loaded as a URL at 60x60
			// through VolleyUtil.
			String[] data = title.split(",");
			String path = data[1];
			if (new File(path).exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 2; // width，hight设为原来的二分之一
				icon.setImageBitmap(PublicUtil.toRoundBitmap(BitmapFactory.decodeFile(path, opt)));
			} else {
				new VolleyUtil(context).LoadBitmapSimple(path, icon, 60, 60,100, true);
			}
			// 添加标题
			TextView titleUi = ((TextView) view.findViewById(R.id.title));

			if (!TextUtils.isEmpty(data[0])) {
				titleUi.setText(data[0]);
			}
			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			// The "null" text placed in empty descriptions is shown as a placeholder too.
			if (TextUtils.isEmpty(snippet) || snippet.equals("null")) {
				snippetUi.setText("暂无描述");
			} else {
				snippetUi.setText(snippet);
			}
			icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The full title string and position go to the image viewer.
					Intent intent = new Intent(context, ShowImageviewActivity.class);
					intent.putExtra("data", marker.getTitle());
					intent.putExtra("pos", marker.getPosition());
					startActivity(intent);
				}
			});
		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		// Clicking an open info window closes it.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Only the last clicked marker is tracked, so only its window closes.
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	/**
	 * 监听返回的点击事件
	 */
	@Override
	public void onBackPressed() {
		// Back does not call super; it follows the same end path as the end button.
		boolean isdw = shared.getBoolean("isdw", false);
		if (isdw) {
			stopSports(true);// 结束骑行数据手动收集+定位
		}else{
			endBike();
		}
	}
	
	/**
	 * Shared format for ride start, data bean end and upload end times.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 停止骑行
	 */
	private void stopSports(boolean isSave) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
		} else {
			if (TextUtils.isEmpty(str_mileage)) {
				str_mileage = "0.00";
			}
			if (Double.parseDouble(str_mileage) < 0.05) {// 里程小于50米
				new ConfirmDialog(context, getString(R.string.del_tip),
						"取消", "确定", new BaseConfirmDialog.OnActionClickListener() {
							@Override
							public void onActionRight(BaseConfirmDialog dialog) {
								saveEndFlag();
								// Stopping or unbinding may throw if the service is not bound;
								// that is ignored so ending still proceeds.
								try {
									context.stopService(new Intent(context,
											GpsService.class));
									context.unbindService(MainActivityforv1.conn);
								} catch (Exception e) {

								}
								endBike();
							}

							@Override
							public void onActionLeft(BaseConfirmDialog dialog) {
							}
						}).show();
			} else {// 弹出框询问
				new ConfirmDialog(context, "确定要结束骑行吗？",
						"取消", "确定", new BaseConfirmDialog.OnActionClickListener() {
							@Override
							public void onActionRight(BaseConfirmDialog dialog) {
								saveEndFlag();
								try {
									context.stopService(new Intent(context,
											GpsService.class));
									context.unbindService(MainActivityforv1.conn);
								} catch (Exception e) {

								}
								if (dataBean != null) {
									dataBean.setEndtime(sdf.format(new Date()));
									String startTime = dataBean.getStarttime();
									boolean isHave = dataHelper.getSportDataById(
											startTime, Privibex_constant.uid);
									boolean flag = false;
									if (isHave) {
										flag = dataHelper
												.updateSportsData(startTime,
														dataBean);
									} else {
										flag = dataHelper
												.saveSportsData(dataBean);
									}
									if (flag) {
										endBike();
									} else {
										MyTools.showToast(context, "保存失败!");
									}
								}
							}

							@Override
							public void onActionLeft(BaseConfirmDialog dialog) {
							}
						}).show();
				tv_title.setText("车队详情");
			}
		}
	}

	/**
	 * 广播接收器
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each GpsService broadcast counts towards i, which paces path reloads.
			i++;
			Bundle bundle = intent.getExtras();
			// 界面更新
			speed1 = bundle.getDouble("speed");
			String GpsStatus = bundle.getString("GpsStatus");
			if (tv_title != null) {
				tv_title.setText(GpsStatus);
			}

			// Time and data come from "dataBean" with an int "time"; otherwise from "dataBean1"
			// with the "str_haoshi" string, where empty counts as 0.
			dataBean = (SportsDataBean) bundle.getSerializable("dataBean");
			String time;
			if (dataBean != null) {
				int s = bundle.getInt("time");
				time = MyTools.fromTimetoString(s);
			} else {
				dataBean = (SportsDataBean) bundle.getSerializable("dataBean1");
				String t = intent.getStringExtra("str_haoshi");
				if (TextUtils.isEmpty(t)) {
					t = "0";
				}
				time = MyTools.fromTimetoString(Long.parseLong(t));
			}

			// Taking the service's start time keeps the database queries and end upload keyed to
			// the ride the service records.
			start_time = dataBean.getStarttime();

			tv_speed.setText(PublicUtil.setSpanSize(context, speed1 + "km/h",
					R.dimen.left_h_size, 20));
			tv_time.setText(time);

			str_mileage = dataBean.getMileage();

			tv_zlc.setText(PublicUtil.setSpanSize(context, str_mileage + "km",
					R.dimen.left_h_size, 20));

			// Skipped when either coordinate is exactly zero. While following is paused, AMap
			// fixes are stopped, so the broadcast's own "lat" and "lon" update the position and
			// move the pause marker.
			if (latr != 0 && lon != 0) {
				if (isTouch) {// 手势操作休眠3分钟提示功能
					if (intent != null) {
						latr = Double.parseDouble(intent.getStringExtra("lat"));
						lon = Double.parseDouble(intent.getStringExtra("lon"));
						if (latr != 0 && lon != 0) {
							addMyMarker(new LatLng(latr, lon));
						}
					}
				}
				if (!TextUtils.isEmpty(latr + "")
						&& !TextUtils.isEmpty(lon + "")) {
					// 上传自己的经纬度信息---组队骑
					uploadMyLoc(latr + "", lon + "");
				}
			}
			// Counts 1, 6, 11 and so on pass: the first reloads the whole path, the later ones
			// append one point.
			if (i == 1 || i % 5 == 1) {
				getSportDetail(i, new LatLng(latr, lon));
			}

		}
	}

	/**
	 * 手动结束，更改标记为false
	 */
	private void saveEndFlag() {
		// Clearing "isdw" and "mid" makes the next opening of this screen start GpsService again.
		shared.edit().putBoolean("isdw", false).putString("mid", "").commit();
	}
	
	/**
	 * 新结束骑行
	 */
	private void endBike() {
		// Location updates stop first. Ride type 0 shows a dialog that cannot be dismissed by an
		// outside tap, and an empty name gets a default; other types upload at once with name and
		// desc as they are.
		deactivate();
		if(mType==0){
			enDialog = new EndBikeDialog(context, "提示", "取消", "确定",
					new BaseConfirmDialog.OnActionClickListener() {
						@Override
						public void onActionRight(BaseConfirmDialog dialog) {
							name = enDialog.getName().getText().toString().trim();
							desc = enDialog.getContent().getText().toString().trim();
							if(TextUtils.isEmpty(name)){//名称为空,给默认名称
								name="我的活动";
							}
							uploadEndData();//上传数据
						}
						@Override
						public void onActionLeft(BaseConfirmDialog dialog) {
						}
					});
			enDialog.setCanceledOnTouchOutside(false);
			enDialog.setCancelable(false);
			enDialog.show();
		}else{
			uploadEndData();//上传数据
		}
	}
	
	/**
	 * 上传结束数据
	 */
	private void uploadEndData() {
		// Needs network and cdMap for mid, type and rid; sends the ride start and the current time
		// as end. Code 0 disables the end button, closes the dialog and finishes; codes 1 and 2
		// keep the screen with a toast; code -1 shows a toast and finishes.
		if (NetworkUtils.isNetworkAvailable(context)) {
			final RequestParams params = new RequestParams();
			
			String uid = Privibex_constant.uid;
			if(TextUtils.isEmpty(uid)){//从缓存中获取
				uid=shared.getString("uid", "001");
			}
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("mid", map.get("mid"));
			params.addBodyParameter("type",map.get("type"));
			params.addBodyParameter("rid",map.get("rid"));
			params.addBodyParameter("createdate", "");
			params.addBodyParameter("startdate", start_time);
			params.addBodyParameter("enddate", sdf.format(new Date()));
			params.addBodyParameter("name",name);
			params.addBodyParameter("descp", desc);
			MyTools.addCommonParams(params);

			httpHandler = httpUtils.send(
					HttpRequest.HttpMethod.POST,
					"http://api.example:800/app/unlbsMUser.action",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							MyTools.showToast(context,getString(R.string.error_server));
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							getJsonData1(arg0.result);
						}

						private void getJsonData1(String result) {
							if (TextUtils.isEmpty(result)) {
								MyTools.showToast(context, "系统繁忙，请重试！");
							} else {
								try {
									JSONObject jsonObject = new JSONObject(result);
									int code = jsonObject.getInt("code");
									switch (code) {
									case 0:// 请求成功
										btn_end.setEnabled(false);
										if(enDialog!=null){
											enDialog.dismiss();
										}
										finish();
										break;
									case 1:// 请求失败
										MyTools.showToast(context,"请求失败,请重试！");
										break;
									case 2:// 请求参数有误
										MyTools.showToast(context, "请求参数有误，请重试！");
										break;
									case -1:// 系统未知错误
										MyTools.showToast(context, "系统繁忙，请重试！");
										finish();
										break;
									default:
										MyTools.showToast(context,getString(R.string.logout));
										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});

		} else {
			MyTools.showToast(context, getString(R.string.net_tip));
		}
	}

	/**
	 * On each touch, compares the camera centre with the last position. Beyond 60 m, when not
	 * already paused, it marks the centre, stops updates, hides the location layer and schedules
	 * btn_reLocation for 3 × 60 × 1000 = 180000 ms later. Touches while paused do nothing.
	 */
	@Override
	public void onTouch(MotionEvent ev) {
		// 地图中心离当前位置较远时暂停跟随定位，3分钟后自动恢复
		LatLng latlng = aMap.getCameraPosition().target;
		float dis = AMapUtils.calculateLineDistance(latlng, new LatLng(latr, lon));
		if (dis > 60 && !isTouch) {
			Log.i("touch", "true>>>>>>>>>>>>>" + dis);
			if (mMyMarker == null) {
				mMyMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory
								.fromResource(R.drawable.chedui_dingwei_logo)));
				mMyMarker.setPosition(latlng);
			}
			deactivate();
			isTouch = true;
			aMap.setMyLocationEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					btn_reLocation.performClick();
				}
			}, 3 * 60 * 1000);
		}
	}
}
