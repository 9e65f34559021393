/*
 * Shows one recorded ride, or several rides together when started with type 2 and a
 * comma-separated "pids" extra, as a map track with start and end markers, photo markers and
 * summary figures. It also lets the user share a map screenshot or save the track as a road book.
 * onCreate wires the views, initData reads the ride summary rows from the local database, and
 * initData2 loads track points: local detail rows first, otherwise a getPositionStatistics
 * request, and photo points from local rows or a getPoints request. The method field tells
 * doResultSuccess which reply has arrived, and in multi-ride mode loadNext walks the pids from
 * last to first, with the failure callbacks calling it again so the chain goes on. Photo data is
 * packed into each marker title, unpacked by render and onMarkerClick, and the field pos ties a
 * clicked photo to the upload reply that later reaches the handler.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mob.tools.utils.UIHandler;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.adapter.MyFragmentPagerAdapter;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.JieBangDialog;
import com.privibex.mobile.http.HttpPostUtils;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.mobile.util.ShareUtils;
import com.privibex.mobile.util.VolleyUtil;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动轨迹
 */
public class SportDataAllActivity extends FragmentActivity implements
		AMap.OnMarkerClickListener, Handler.Callback, View.OnClickListener,
		PlatformActionListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.OnMapClickListener, AMap.OnMapScreenShotListener, XutiLRequestListener {
	private Context context;
	/**
	 * Platform names compared, ignoring case, with the finished platform in handleMessage; WECHAT
	 * and WECHATMOMENTS also pick the share target in shareToAll.
	 */
	public static final String SINAWEIBO = "SinaWeibo";
	public static final String WECHAT = "Wechat";
	public static final String WECHATMOMENTS = "WechatMoments";
	public static final String WECHATFAVORITE = "WechatFavorite";
	
	private ViewPager mPager;// 页卡内容
	@ViewInject(value = R.id.tv_shichang)
	private TextView tv_shichang;
	private ArrayList<Fragment> fragmentList;// Fragment容器
	@ViewInject(value = R.id.text_title)
	private TextView tv_title;
	@ViewInject(value = R.id.btn_back)
	private ImageView btn_back;
	private ImageView iv_zoom;
	@ViewInject(value = R.id.iv_right)
	private ImageView iv_right;
	@ViewInject(value = R.id.iv_share_weixin)
	private ImageView iv_weixin;
	@ViewInject(value = R.id.iv_share_pyq)
	private ImageView iv_pyq;
	@ViewInject(value = R.id.iv_share_weibo)
	private ImageView iv_weibo;
	@ViewInject(value = R.id.iv_share_lusu)
	private ImageView iv_lusu;
	@ViewInject(value = R.id.tv_cancle)
	private TextView tv_cancle;
	@ViewInject(value = R.id.ll_share)
	private LinearLayout ll_share;
	@ViewInject(value = R.id.v_fgc)
	private View v_fgc;
	private ImageView cursor;// 动画图片
	private TextView tv_lc, tv_time, tv_kll, tv_haiba, tv_ys, tv_max_speed;
	@ViewInject(value = R.id.tv_zlc)
	private TextView tv_zlc;  
	@ViewInject(value = R.id.tv_aversudu)
	private TextView tv_aversudu;
	@ViewInject(value = R.id.tv_lusu)
	private TextView tv_lusu;
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private Animation animation;
	private LinearLayout ll_data, ll_speed, ll_alt;
	private View data;
	/**
	 * Id of the ride being loaded. In type 2 loadNext overwrites it with each pid in turn and ends
	 * on pids[0], so request and upload parameters always use the ride currently in hand.
	 */
	public static String did;
	/**
	 * Summary row read in initData; in type 2 it is the row of pids[0]. onDestroy sets it to null.
	 */
	public static SportsDataBean dataBean;
	/**
	 * Start time of the current ride, the key for its detail rows; initData sets it to "" when no
	 * summary row exists, and initData2 then loads nothing for a single ride.
	 */
	public static String start_time;
	/**
	 * Reassigned in getSportDetail and saveSportDataDeatil. Being static, it stays null after
	 * onDestroy until the next reassignment.
	 */
	public static List<SportDetail> SportDetails2 = new ArrayList<SportDetail>();
	private AMap aMap;
	private SupportMapFragment fram;
	private final int type_gj = 1;
	/**
	 * Track points of the current ride without a photo flag, with the first point dropped in
	 * setGjData. The line, the camera, the share camera move and the road book all use this list;
	 * in type 2 it ends up holding only the points of pids[0].
	 */
	private ArrayList<LatLng> latlngList_path = new ArrayList<LatLng>();
	/**
	 * Photo points, either detail rows whose temp2 is non-empty or rows built by parseJsonPoint.
	 * Marker titles carry an index into this list, so its order must not change between drawing
	 * the markers and handling an upload reply.
	 */
	private ArrayList<SportDetail> latlngList_path_pics = new ArrayList<SportDetail>();
	/**
	 * Detail rows for start_time, read from the database or parsed from the locus string in
	 * saveSportDataDeatil.
	 */
	private List<SportDetail> SportDetails = new ArrayList<SportDetail>();
	/**
	 * Photo markers returned by addMarkers, kept so ClearMarks can remove them before a redraw.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Last marker passed to onMarkerClick; onMapClick and getJsonDatas hide its info window.
	 */
	private Marker marker;
	private DataHelper dataHelper;
	/**
	 * Ride-level upload flag from the summary row. render offers the upload button only when this
	 * is "1" and the photo's own flag is "0".
	 */
	private String isUpload = "0";
	/**
	 * Zoom level chosen from the mileage in initData and used by drawLine and addMarkersToMap.
	 */
	private int level = 12;
	private Xutils_HttpUtils httpUtils;
	/**
	 * 1000 marks a pending getPoints reply and 1001 a getPositionStatistics reply. It is set
	 * before each request because both replies arrive in doResultSuccess.
	 */
	private int method = 1000;//针对加载数据特殊处理
	/**
	 * True while the data panel is shown. The first switch to a chart page then slides the cursor
	 * from offset and clears it; onFling, the panel click and the overscroll back to the panel set
	 * it again.
	 */
	private boolean isFirst=true;
	private String[] pids;// type 2（SportDataSelectActivity）：几条轨迹一起看，只对一条有意义的部分用第一条
	private int next;// type 2：从最后一条往前逐条加载，第一条最后加载
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			MyTools.dismissDialog();
			// what 1 starts a map screenshot, 102 carries an upload reply string, and 103 and 104
			// report whether the road book was saved.
			if (msg.what == 1) {
				// Starts a screenshot for whatever share type was chosen last.
				getMapScreenShot(null);
			} else if (msg.what == 103) {
				MyTools.showToast(context, "操作成功！");
			} else if (msg.what == 104) {
				MyTools.showToast(context, "路书创建失败！");
			} else if (msg.what == 102) {
				MyTools.dismissDialog();
				// The reply text from the upload thread. "002" and "003" are plain codes and not
				// JSON, so they are turned into toasts before any parsing.
				String resu = msg.obj.toString();
				if (TextUtils.isEmpty(resu)) {
					MyTools.showToast(context, "请求失败，稍后请重试！");
				} else {
					if (resu.equals("002")) {
						MyTools.showToast(context, "图片资源不存在或被删除！");
					} else if (resu.equals("003")) {
						MyTools.showToast(context, "系统繁忙，稍后请重试！");
					} else {
						// Any other reply is parsed as JSON with a code field.
						getJsonDatas(resu);
					}
				}
			} else {
				MyTools.showToast(context, "操作成功！");
			}
		}
		
	};

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_sportdata_all);
		this.context = SportDataAllActivity.this;
		ActivityTaskManager.getInstance().putActivity("SportDataAllActivity", this);
		// Fills the @ViewInject fields. It must run before ShareUtils is handed iv_right and
		// before initTextViews touches the injected views.
		ViewUtils.inject(this);
		dataHelper = new DataHelper(context);
		shareUtil = new ShareUtils(context, iv_right);
		httpUtils = new Xutils_HttpUtils(context, this);
		mGestureDetector=new GestureDetector(this, new MyOnGestureListener());
		// initImageView must run before initViewPager, because the page listener fixes its cursor
		// positions from offset and bmpW when it is constructed.
		initTextViews();// 初始化
		initImageView(); // 动画图片
		initViewPager();// 初始化滑动页卡内容
		// initView must come before initData, which writes the figures into tv_lc, tv_time and the
		// other views found there.
		initView();
		// initData sets did, pids, start_time, dataBean and level, and initData2 reads all of
		// them.
		initData();
		initData2();
	}

	private void initData2() {
		// The map and its listeners are set up only once; fram is the map fragment declared in the
		// layout.
		if (aMap == null) {
			fram = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(
					R.id.map));
			aMap = fram.getMap();
			setUpMap();
		}
		// In type 2 loading begins with the last pid. A single ride loads only when initData found
		// a start time.
		if (pids != null) {
			next = pids.length;
			loadNext();
		} else if (!start_time.equals("")) {
			getSportDetail();
		}
	}

	private void getSportDetail() {
		// Non-empty local detail rows mean the ride is stored on the device, so no request is
		// needed.
		SportDetails = dataHelper.getSportsDetailById(start_time, Privibex_constant.uid);
		SportDetails2= dataHelper.getSportsDetailByIds(start_time, Privibex_constant.uid,"");
		int size = SportDetails.size();
		if (size > 0) {
			setGjData(size);
		} else {
			// Routes the reply to parseJson in doResultSuccess.
			method=1001;
			MyTools.showProgressDialog(context, "数据加载中...");
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", Privibex_constant.uid+"");
			params.addQueryStringParameter("pid", did+"");
			httpUtils.httpSendPost("http://api.example:800/app/getPositionStatistics.action", params);
			httpUtils.setToast(false);
		}
	}

	/**
	 * Splits the ride's detail rows into photo rows (temp2 set) and track points, draws the track,
	 * then either loads the next ride of type 2 or shows the photo markers. Example: rows A, B
	 * (photo), C give the path [A, C], which becomes [C] once the first point is dropped, and the
	 * photos [B].
	 */
	private void setGjData(int size) {
		if (latlngList_path != null) {
			latlngList_path.clear();
		}
		for (int i = 0; i < size; i++) {
			SportDetail detail = SportDetails.get(i);
			String isPic = detail.getTemp2();
			// Parsing happens before the photo check, so any row without a numeric lat or lon
			// throws NumberFormatException here.
			double lat = Double.parseDouble(detail.getLat());
			double lon = Double.parseDouble(detail.getLon());
			LatLng latlon = new LatLng(lat, lon);
			if (!TextUtils.isEmpty(isPic)) {
				latlngList_path_pics.add(detail);
			} else {
				latlngList_path.add(latlon);
			}
		}
		if (!latlngList_path.isEmpty()) {
			// The first track point is always dropped, so a ride with a single plain point ends up
			// with an empty path and drawLine draws nothing.
			latlngList_path.remove(0);
		}
		drawLine(latlngList_path);
		// In type 2 this returns once another ride starts loading. loadNext clears the photo list,
		// so only pids[0], loaded last, keeps photo markers.
		if (loadNext()) {
			return;
		}
		// With no local photo rows they are fetched from the server; parseJsonPoint stores them so
		// a later visit finds them locally.
		if (latlngList_path_pics.size() == 0) {
			getPoints();
		} else {
			addMarkersToMap(latlngList_path_pics);
		}
	}

	// type 2：下一条轨迹按单条的方式加载（本地轨迹点，否则 getPositionStatistics）；照片点只要第一条的
	private boolean loadNext() {
		if (next == 0) {
			return false;
		}
		did = pids[--next];
		// Each pid needs a local summary row; its start time keys the detail lookup in
		// getSportDetail.
		start_time = dataHelper.getSportsDataById(Privibex_constant.uid, did).getStarttime();
		latlngList_path_pics.clear();
		getSportDetail();
		return true;
	}

	private void getPoints() {
		// Routes the reply to parseJsonPoint in doResultSuccess.
		method=1000;
		MyTools.showProgressDialog(context, "数据加载中...");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id",Privibex_constant.uid+"");
		params.addQueryStringParameter("pid", did+"");
		httpUtils.httpSendPost("http://api.example:800/app/getPoints.action", params);
		httpUtils.setToast(false);
	}

	/**
	 * Builds one photo row per element of the response array, saves them all and draws their
	 * markers; an empty array draws nothing. A missing key throws JSONException, which is caught
	 * here, so the remaining elements are not read and nothing is saved.
	 */
	private void parseJsonPoint(JSONObject jsonObject) {
		try {
			JSONArray array = jsonObject.getJSONArray("response");
			if (array != null) {
				int size = array.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = array.getJSONObject(i);
					String lat = obj.getString("latitude");
					String lon = obj.getString("longitude");
					// The server root is put before the relative photo path, so render fetches it
					// over the network when no local file has that path.
					String path = "http://api.example:800/"+obj.getString("photo");
					String time = obj.getString("date");
					String address = obj.getString("location");
					String content = obj.getString("content");
					SportDetail sd = new SportDetail(lat, lon, "22", "0",  Privibex_constant.uid + "", start_time, content, "1", path, time, address, "1");
					latlngList_path_pics.add(sd);
				}
				if (size > 0) {
					new DataHelper(context).saveSportDtail(latlngList_path_pics);
					addMarkersToMap(latlngList_path_pics);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Releases the database and drops the static ride data. It deletes this ride's cached share
	 * shot, so a later share captures the map again.
	 */
	@Override
	protected void onDestroy() {
		if (dataHelper != null) {
			dataHelper.Close();
		}
		if (SportDetails2 != null) {
			SportDetails2.clear();
			SportDetails2 = null;
		}
		if (dataBean != null) {
			dataBean = null;
		}
		if(!isShotExit().equals("")){
			new File(isShotExit()).delete();
		}
		// Also drops the delayed runnables from initPics and onPageScrolled, so they do not touch
		// views after destruction.
		handler.removeCallbacksAndMessages(null);
		if(httpUtils!=null){
			// Cancels a track or photo request that is still running.
			httpUtils.canclePost();
		}
		super.onDestroy();
	}

	/**
	 * Stores the points of the locus string and then draws them. If no point survived the altitude
	 * filter, it moves on to the next ride of type 2; with a single ride nothing is drawn.
	 */
	private void parseJson(JSONObject jsonObject) throws JSONException {
		String locus=jsonObject.getJSONObject("response").getString("locus");
		saveSportDataDeatil(locus,start_time);
		int size = SportDetails.size();
		if (size > 0) {
			setGjData(size);
		} else {
			loadNext();
		}
	}

	/**
	 * Parses locus, a ";"-separated list of comma-separated points, adds every point whose
	 * altitude is not "0" to SportDetails, and saves them all. Example:
	 * "30.1,120.2,1.5,18,12;30.2,120.3,1.6,19,0" adds only the first point. A segment with fewer
	 * than five fields throws ArrayIndexOutOfBoundsException.
	 */
	private void saveSportDataDeatil(String locus,String beginDate) {
		if (!TextUtils.isEmpty(locus)) {
			String[] datas = locus.split(";");
			int lenth = datas.length;
			for (int i = 0; i < lenth; i++) {
				// 每段格式: 纬度,经度,里程,速度,海拔
				String[] data= datas[i].split(",");
				String lat=data[0];
				String lon=data[1];
				String mile=data[2];
				String speed=data[3];
				String hiaba=data[4];
				if(!hiaba.equals("0")){
					SportDetail sd = new SportDetail(lat, lon, speed,hiaba, Privibex_constant.uid+"", beginDate,mile, "", "", "", "", "");
					SportDetails.add(sd);
				}
			}
			new DataHelper(context).saveSportDtail(SportDetails);
		}
		// Runs even when locus is empty, reading back whatever is stored under start_time.
		SportDetails2 = dataHelper.getSportsDetailByIds(start_time, Privibex_constant.uid,"");
	}

	/**
	 * Builds one marker per photo, passing each list index so it lands in the title, adds them all
	 * in one call, then resets the zoom to level. A null list adds no markers but still resets the
	 * zoom.
	 */
	private void addMarkersToMap(ArrayList<SportDetail> list) {
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				SportDetail detail = list.get(i);
				markerOptionlst.add(initMarkOpt(detail, i));
			}
		}
		markers = aMap.addMarkers(markerOptionlst, true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(level));
	}

	private MarkerOptions initMarkOpt(SportDetail detail, int pos) {
		LatLng latlng = new LatLng(Double.parseDouble(detail.getLat()),
				Double.parseDouble(detail.getLon()));
		String title = detail.getTemp4();
		String address = detail.getTemp5();
		String url = detail.getTemp3();
		String desc = noComma(detail.getTemp1());
		String isup = detail.getIsupLoad();
		String lat = detail.getLat();
		String lon = detail.getLon();
		// Packs eight comma-separated fields into the marker title: title, photo url, upload flag,
		// description, address, lat, lon, list index. render() reads indexes 0 to 6 and
		// onMarkerClick() reads 7, so the order must stay fixed, and a comma inside any field
		// shifts every later index. Commas in the description and address are therefore
		// written as full-width commas.
		String data = title + "," + url + "," + isup + "," + desc + ","
				+ noComma(address) + "," + lat + "," + lon + "," + pos;
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latlng);
		// The snippet keeps the address as it is, commas included, and render shows it under the
		// title.
		markerOption.title(data).snippet(address);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.v1_tuj)));
		markerOption.setFlat(true);
		return markerOption;
	}

	/**
	 * A null string stays null and is then joined into the title as the text "null".
	 */
	private String noComma(String s) {
		return s == null ? null : s.replace(",", "，");
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMarkerClickListener(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMapClickListener(this);// 点击
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationType(2);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
	}

	/**
	 * Draws a start marker at the first point, an end marker at the last, and a green line when
	 * there are at least two points. It aims the camera at the middle point with a 30 degree tilt
	 * at level. Example: 9 points put the camera on list.get(4).
	 */
	private void drawLine(ArrayList<LatLng> list) {
		int size = list.size();
		if (size > 0) {
			// clear() removes everything drawn before, including photo markers, so
			// addMarkersToMap() must run after drawLine(). Rides shown together keep each other's lines.
			if (pids == null) {
				aMap.clear();
			}
			aMap.addMarker(new MarkerOptions()
					.position(list.get(0))
					.title("起点")
					.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									this.getResources(),
									R.drawable.v1_start_mark))));
			aMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition(list.get(size / 2),
							level, 30, 0)));
			// This tests latlngList_path, which is the same object as list in every call made
			// here.
			if (latlngList_path.size() > 1) {
				PolylineOptions polylineOptions = new PolylineOptions().addAll(
						list).color(Color.GREEN).width(10);
				aMap.addPolyline(polylineOptions);
			}
			aMap.addMarker(new MarkerOptions()
					.position(list.get(size - 1))
					.title("终点")
					.icon(BitmapDescriptorFactory
							.fromBitmap(BitmapFactory.decodeResource(
									this.getResources(),
									R.drawable.v1_end_mark))));
		}
	}

	private void initView() {
		data = this.findViewById(R.id.data);
		ll_bottom = (LinearLayout) this.findViewById(R.id.ll_2);
		iv_zoom = (ImageView) this.findViewById(R.id.iv_zoom);
		iv_zoom.setOnClickListener(this);
		tv_lc = (TextView) this.findViewById(R.id.tv_lc);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_kll = (TextView) this.findViewById(R.id.tv_kll);
		tv_haiba = (TextView) this.findViewById(R.id.tv_haiba);
		tv_max_speed = (TextView) this.findViewById(R.id.tv_maxspeed);
		tv_ys = (TextView) this.findViewById(R.id.tv_qxjs);
		// Returning true claims the whole touch sequence, so the detector receives the later
		// events it needs to report a fling.
		ll_bottom.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//使用手势识别
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	/**
	 * Loads the ride summary and fills the figures. In type 2 the mileage and time are sums over
	 * all pids, while the speeds, altitude and calories come from the first ride only.
	 */
	private void initData() {
		did = this.getIntent().getStringExtra("did");
		if (getIntent().getIntExtra("type", 0) == 2) {
			pids = getIntent().getStringExtra("pids").split(",");
			// In type 2 the first pid stands in for did in every lookup that concerns a single
			// ride.
			did = pids[0];
		}
		// The user id comes from shared preferences, with "001" when none is stored, and is
		// written to the shared constant that every query here reads.
		Privibex_constant.uid = this.getSharedPreferences("is_nologin",
				Context.MODE_PRIVATE).getString("uid", "001");
		dataBean = dataHelper.getSportsDataById(Privibex_constant.uid, did);
		if (dataBean != null) {
			// Base name of the cached share shot, uid_rowId; isShotExit looks for it under the
			// mapShoot folder.
			path = Privibex_constant.uid+"_"+dataBean.getId();
			start_time = dataBean.getStarttime();
			isUpload = dataBean.getIsupload();
		} else {
			start_time = "";
		}
		if (dataBean != null) {
			String mile = pids == null ? dataBean.getMileage() : total(true);
			if (!TextUtils.isEmpty(mile)) {
				double miles = Double.parseDouble(mile);
				// Example: 4.2 km gives level 14 and 25 km gives 10, so longer rides zoom further
				// out.
				if (miles < 3) {
					level = 16;
				} else if (miles >= 3 && miles < 5) {
					level = 14;
				} else if (miles >= 5 && miles < 20) {
					level = 12;
				} else {
					level = 10;
				}
			}
			tv_lc.setText(PublicUtil.setSpanSize(context,mile+"km", R.dimen.text_m_size, 20));
			String haoshi = pids == null ? dataBean.getHaoshi() : total(false);
			if (haoshi == null || "".equals(haoshi)) {
				haoshi = "0";
			}
			// The time is in seconds, as total sums it, and MyTools.fromTimetoString formats it.
			int s = Integer.valueOf(haoshi);
			String time = MyTools.fromTimetoString(s);
			tv_time.setText(time);
			tv_shichang.setText(time);
			String ave_speed = dataBean.getAverage();
			// A missing average or top speed shows as "0.00" and is passed through keepNumPoint
			// with two places.
			if (TextUtils.isEmpty(ave_speed)) {
				ave_speed = "0.00";
			}
			String max_speed = dataBean.getMaxspeed();
			if (TextUtils.isEmpty(max_speed)) {
				max_speed = "0.00";
			}
			tv_ys.setText(PublicUtil.setSpanSize(context,PublicUtil.keepNumPoint(Double.parseDouble(ave_speed), 2)+"km/h", R.dimen.text_m_size, 20));
			tv_aversudu.setText(PublicUtil.setSpanSize(context,PublicUtil.keepNumPoint(Double.parseDouble(ave_speed), 2)+"km/h", R.dimen.text_m_size, 20));
			tv_max_speed.setText(PublicUtil.setSpanSize(context,PublicUtil.keepNumPoint(Double.parseDouble(max_speed), 2)+"km/h", R.dimen.text_m_size, 20));
			String hb = dataBean.getHeiba();
			if (!TextUtils.isEmpty(hb)) {
				tv_haiba.setText(PublicUtil.setSpanSize(context,hb+"m", R.dimen.text_m_size, 20));
			}
			String ll = dataBean.getReliang();
			tv_kll.setText(PublicUtil.setSpanSize(context,ll+"kcal", R.dimen.text_m_size, 20));
			tv_zlc.setText(PublicUtil.setSpanSize(context,mile+"km", R.dimen.text_m_size, 20));

		}
	}

	// type 2：选中几条轨迹的总里程（km）或总耗时（秒）
	private String total(boolean isMile) {
		double sum = 0;
		for (String pid : pids) {
			SportsDataBean bean = dataHelper.getSportsDataById(Privibex_constant.uid, pid);
			String value = isMile ? bean.getMileage() : bean.getHaoshi();
			sum += TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
		}
		return isMile ? PublicUtil.keepNumPoint(sum, 2) : (int) sum + "";
	}

	/**
	 * 初始化头标
	 */
	private void initTextViews() {
		tv_title.setText("详情数据");
		btn_back.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.share_v1);
		iv_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_pyq.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		iv_lusu.setOnClickListener(this);
		iv_lusu.setVisibility(View.VISIBLE);
		tv_lusu.setVisibility(View.VISIBLE);

		ll_data = (LinearLayout) findViewById(R.id.ll_data);
		ll_speed = (LinearLayout) findViewById(R.id.ll_sudu);
		ll_alt = (LinearLayout) findViewById(R.id.ll_haiba);
		// -1 returns to the data panel, while 0 and 1 open the speed and altitude pages of the
		// pager.
		ll_data.setOnClickListener(new MyOnClickListener(-1));
		ll_speed.setOnClickListener(new MyOnClickListener(0));
		ll_alt.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * Page 0 is speed and page 1 is altitude, which match the MyOnClickListener indexes.
	 */
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.activity_03_viewpager_vPager);
		mPager.setClickable(false);
		fragmentList = new ArrayList<Fragment>();
		Fragment speedFragment = new SpeedFragment();
		Fragment altitudebtFragment = new AltitudeFragment();
		fragmentList.add(speedFragment);
		fragmentList.add(altitudebtFragment);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化动画
	 */
	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.v1_his_orange).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the cursor bitmap in a third of the screen width. Example: a 1080 px screen and
		// a 60 px bitmap give (360 - 60) / 2 = 150.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * True while the ll_bottom1 layout is shown instead of ll_bottom.
	 */
	private boolean isClick;
	@ViewInject(value = R.id.rl_map)
	private RelativeLayout rl_map;
	private LinearLayout ll_bottom;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_zoom:
			// Deleting the cached shot makes the next share capture the map again, instead of
			// reusing a shot taken in the other layout.
			if(!isShotExit().equals("")){
				new File(isShotExit()).delete();
			}
			if (isClick) {
				isClick = false;
				iv_zoom.setImageResource(R.drawable.v1_his_fangda);
				ll_bottom.setVisibility(View.VISIBLE);
				ll_bottom1.setVisibility(View.GONE);

			} else {
				isClick = true;
				iv_zoom.setImageResource(R.drawable.v1_his_suoxiao);

				ll_bottom.setVisibility(View.GONE);
				ll_bottom1.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_back:// 返回功能
			finish();
			break;
		case R.id.iv_right:
			intoDialogButtom(ll_share);
			break;
		case R.id.iv_share_weixin:
			outDialogButtom(ll_share);
			// type must be set before getMapScreenShot, which reads it at once and again when the
			// capture arrives.
			type = 2;
			System.gc();
			getMapScreenShot(iv_weixin);
			MyTools.showToast(context, R.string.share_tip2);
			break;
		case R.id.iv_share_pyq:
			type = 3;
			outDialogButtom(ll_share);
			System.gc();
			getMapScreenShot(iv_pyq);
			MyTools.showToast(context, R.string.share_tip2);
			break;
		case R.id.iv_share_weibo:
			type = 1;
			outDialogButtom(ll_share);
			System.gc();
			MyTools.showToast(context, R.string.share_tip2);
			getMapScreenShot(iv_weibo);
			break;
		case R.id.iv_share_lusu:
			// A road book needs at least one track point.
			if(latlngList_path == null || latlngList_path.size() == 0){
				MyTools.showToast(context, "路书相关数据异常!");
				return;
			}
			type = 4;
			System.gc();
			getMapScreenShot(iv_pyq);
			outDialogButtom(ll_share);
			break;
		case R.id.tv_cancle:
			outDialogButtom(ll_share);
			break;
		default:
			break;
		}

	}

	/**
	 * 进入dialog
	 * 
	 * @param view
	 */
	public void intoDialogButtom(View view) {
		// The v_fgc view is shown together with the panel, and outDialogButtom hides both.
		v_fgc.setVisibility(View.VISIBLE);
		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		view.setAnimation(animation2);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 退出dialog
	 * 
	 * @param view
	 */
	public void outDialogButtom(View view) {
		v_fgc.setVisibility(View.GONE);
		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
		view.setAnimation(animation2);
		view.setVisibility(View.GONE);
	}

	private ShareUtils shareUtil;
	private String path;

	/**
	 * Reuses the cached shot file for sharing when one exists, but always captures again for a
	 * road book; a capture arrives later in onMapScreenShot. The camera move to the first track
	 * point is requested right after the capture call.
	 */
	public void getMapScreenShot(View v) {
		if(type != 4){
			MyTools.showProgressDialog(context, "分享中...");
		}else{
			MyTools.showProgressDialog(context, "正在创建路书...");
		}
		String imagPath = isShotExit();
		if(!imagPath.equals("") && type!=4){
			shareToAll(imagPath);
		}else{
			aMap.getMapScreenShot(this);
			if(latlngList_path != null && latlngList_path.size()>0){
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latlngList_path.get(0)));
			}
		}
	}

	/**
	 * Returns the absolute path of privibex/mapShoot/<path>.jpg on external storage when that file
	 * exists, otherwise ""; callers compare with "" rather than with null.
	 */
	private String isShotExit() {
		boolean flag = false;
		File ss = new File(Environment.getExternalStorageDirectory()+"/privibex/mapShoot/"+ path + ".jpg");
		if(ss.exists()){
			flag = true;
		}
		return flag?ss.getAbsolutePath() : "";
	}

	@ViewInject(value = R.id.ll_bottom)
	private LinearLayout ll_bottom1;
	@SuppressLint("SimpleDateFormat") @Override
	public void onMapScreenShot(Bitmap bitmap) {
		MyTools.dismissDialog();
		if (bitmap == null) {
			MyTools.showToast(context, "分享失败,请稍后重试");
		}else{
			if(type != 4){
				initPics(bitmap, path);
			}else{
				try {
					FileOutputStream fos = null;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_UNMOUNTED)) {
						MyTools.showToast(context, "请插入sd卡");
					} else {
						// The timestamp keeps each road book image apart from the per-ride share
						// shot name that isShotExit checks.
						File ss = new File(Environment.getExternalStorageDirectory()+"/privibex/mapShoot/"+ Privibex_constant.uid+"_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");		
						if (!ss.exists()) {
							try {
								ss.getParentFile().mkdirs();// 首次使用时目录还不存在
								ss.createNewFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						fos = new FileOutputStream(ss);
						boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
						try {
							fos.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if(b){
							String imagPath = ss.getAbsolutePath();
							// Keeps only the part after the last "/", for example
							// uid_timestamp.jpg.
							setToRoadBook(imagPath.substring(imagPath.lastIndexOf("/")+1));
						}else{
							MyTools.showToast(context, "分享失败");
						}
					}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					MyTools.showToast(context, "分享失败");
				}
			}
				
		}
	}

	@ViewInject(value = R.id.rl_map_temp)
	private RelativeLayout rl_map_temp;
	@ViewInject(value = R.id.iv_map_temp)
	private ImageView iv_map_temp;
	@ViewInject(value = R.id.rl_all)
	private RelativeLayout rl_all;

	/**
	 * Swaps the live map for a still image of the capture and, 3000 ms later, screenshots the
	 * whole rl_all layout to a file named after path and shares it. handleMessage swaps the live
	 * map back once the share reports its outcome.
	 */
	private void initPics(Bitmap bitmap, final String path) {
		rl_map_temp.setVisibility(View.VISIBLE);
		rl_map.setVisibility(View.GONE);
		iv_map_temp.setImageBitmap(bitmap);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				String ss = PublicUtil.screenShoot(rl_all,path);
				shareToAll(ss);
			}
		}, 3000);
	}

	/**
	 * An empty path means the layout screenshot failed, so it reports failure and closes the
	 * dialog. Share outcomes come back through onComplete, onError or onCancel.
	 */
	private void shareToAll(String ss) {
		if(!TextUtils.isEmpty(ss)){
			if(type == 1){
				shareUtil.share_to_sina(null, "运动数据", "骑行宝运动轨迹分享", ss, this);
			}else if(type == 2){
				shareUtil.share_to_weixin(WECHAT, rl_all, "运动数据", "骑行宝运动轨迹分享", 1, ss, this);
			}else if(type == 3){
				shareUtil.share_to_weixin(WECHATMOMENTS, rl_all, "运动数据", "骑行宝运动轨迹分享", 1, ss, this);
			}
		}else{
			MyTools.showToast(context, "分享失败");
			MyTools.dismissDialog();
		}
	}

	/**
	 * Set in setToRoadBook after the dialog is shown and read in its confirm callback.
	 */
	EditText et_name;
	private String name;
	
	private JieBangDialog jieBang;
	/**
	 * Purpose of the next screenshot: 1, 2 and 3 pick the share target in shareToAll, and 4 saves
	 * a road book in onMapScreenShot.
	 */
	private int type = 1;
	
	/**
	 * Asks for a road book name of at most 12 characters. A non-blank name builds the road book on
	 * a new thread; a blank one only shows a toast, and since the dialog is already dismissed the
	 * user must start again.
	 */
	private void setToRoadBook(final String absolutePath) {
		jieBang = new JieBangDialog(context,
				"提示", "取消", "确定", new BaseConfirmDialog.OnActionClickListener() {
					@Override
					public void onActionRight(BaseConfirmDialog dialog) {
						dialog.dismiss();
						name = et_name.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							MyTools.showToast(context, "路书名称不能为空！");
						} else {
							MyTools.showProgressDialog(context, "正在创建路书...");
							PublicUtil.hidenSoftInput(SportDataAllActivity.this);
							new Thread(new Runnable() {
								@Override
								public void run() {
									initRoadBook(absolutePath);
								}

							}).start();
						}
					}

					@Override
					public void onActionLeft(BaseConfirmDialog dialog) {
						dialog.dismiss();
					}
				});
		jieBang.show();
		jieBang.getContent().setText("请为当前路书设置名称");
		jieBang.getContent().setTextColor(Color.parseColor("#ffb2b2b2"));
		et_name = jieBang.getPassWordEdit();
		et_name.setInputType(InputType.TYPE_CLASS_TEXT);// 文本输入
		et_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		et_name.setHint("标题(12字以内)...");
	}
	@Override
	protected void onResume() {
		MyTools.dismissDialog();
		super.onResume();
	}
	/**
	 * Runs on a worker thread and saves a road book row plus, when at least two track points
	 * exist, its point rows: a start tagged "1", one row per photo tagged "3" upward, and an end
	 * tagged "2". The outcome reaches the handler as 103 or 104.
	 */
	@SuppressLint("SimpleDateFormat") private void initRoadBook(String path) {
		String routeinfo = "";
		StringBuffer sb = new StringBuffer(routeinfo);
		if(latlngList_path != null){
			int size = latlngList_path.size();
			for (int i = 0; i < size; i++) {
				LatLng latlon = latlngList_path.get(i);
				String latr=latlon.latitude+"";
				String lon=latlon.longitude+"";
				if(!TextUtils.isEmpty(latr) && !TextUtils.isEmpty(lon)){
					sb.append(latr+","+lon+";");
				}
			}
			// trim does not remove the trailing ";". Example: two points give
			// "30.1,120.2;30.2,120.3;".
			routeinfo = sb.toString().trim();
			String rid = Privibex_constant.uid+"_"+System.currentTimeMillis();
			String dis = dataBean.getMileage();
			if(TextUtils.isEmpty(dis)){
				dis = "0";
			}
			// The summary mileage is in km and is stored in metres, so 2.5 becomes "2500.0". In
			// type 2 it is the first ride's mileage, not the sum shown on screen.
			double mile = Double.parseDouble(dis)*1000;
			LuShuBean lusuBean = new LuShuBean(rid, Privibex_constant.uid, "", "", "1", "0", "0", "0", "0", "0", "0", name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), path, "", "1", mile+"", "1", routeinfo, "", "", "0", "0", "0", "0", "0");
			boolean flags = dataHelper.saveBookRoadDetail(lusuBean);
			// 每条路书的id 及路书对应的坐标点集
			ArrayList<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
			if(latlngList_path!= null && latlngList_path.size()>=2){
				Routeinfo start  = new Routeinfo(rid, "", "", "", latlngList_path.get(0).latitude+"", latlngList_path.get(0).longitude+"","起点", "1", "", "0", "");//起点
				Routeinfo end = new Routeinfo(rid, "", "", "", latlngList_path.get(latlngList_path.size()-1).latitude+"", latlngList_path.get(latlngList_path.size()-1).longitude+"","终点", "2","", "0", "");//终点
				Routeinfos.add(start);
				if (latlngList_path_pics != null) {
					int len = latlngList_path_pics.size();
					for (int i = 0; i < len; i++) {
						SportDetail sportData = latlngList_path_pics.get(i);
						String path2 = sportData.getTemp3();
						String imagPath = path2;
						// Remote photos are referred to by their file name under cacheDir_lusu,
						// and the original URL is stored alongside.
						if(path2!= null &&(path2.contains("http:") || path2.contains("https:"))){
							imagPath = Privibex_constant.cacheDir_lusu+path2.substring(path2.lastIndexOf("/")+1);
						}	
						Routeinfo route = new Routeinfo(rid, sportData.getDid(), imagPath, sportData.getTemp3(), sportData.getLat(), sportData.getLon(), sportData.getTemp5(), (i+3)+"", sportData.getTemp1(), "1", "");
						Routeinfos.add(route);
					}
				}
				Routeinfos.add(end);
				new DataHelper(context).saveBookRoadLoc(Routeinfos, rid);
			}
			if (flags) {
				handler.sendEmptyMessage(103);
			} else {
				handler.sendEmptyMessage(104);
			}
		}else{
			MyTools.showToast(context, "路书数据异常!");
		}
		
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = null;
		if (!TextUtils.isEmpty(marker.getTitle())) {
			infoContent = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			render(marker, infoContent);
		}
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = null;
		if (!TextUtils.isEmpty(marker.getTitle())) {
			infoContent = getLayoutInflater().inflate(
					R.layout.custom_info_window, null);
			render(marker, infoContent);
		}
		return infoContent;
	}

	@Override
	public void onMapLoaded() {
		if (latlngList_path != null && latlngList_path.size() >= 2) {
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(latlngList_path.get(0))
					.include(latlngList_path.get(latlngList_path.size() - 1))
					.include(latlngList_path.get(latlngList_path.size() / 2))
					.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
		}
	}

	/**
	 * Unpacks the title written by initMarkOpt: [0] title text, [1] photo path or URL, [2] photo
	 * upload flag, [3] description, [5] lat, [6] lon. A local file at [1] is decoded at half size
	 * and rounded; otherwise it is loaded through VolleyUtil at 60 by 60.
	 */
	public void render(final Marker marker, View view) {
		ImageView icon = (ImageView) view.findViewById(R.id.badge);
		ImageView isup = (ImageView) view.findViewById(R.id.isup);
		String title = marker.getTitle();
		if (!TextUtils.isEmpty(title)) {
			String[] data = title.split(",");
			final String path = data[1];
			final String time = data[0];
			final String content = data[3];
			final String lat = data[5];
			final String lon = data[6];
			String isups = data[2];
			// The upload button appears only for a photo flagged "0" on a ride flagged "1".
			if (!TextUtils.isEmpty(isups) && isups.equals("0")  && isUpload.equals("1")) {
				isup.setVisibility(View.VISIBLE);
				isup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						upLoadFile(path, content, lat, lon, time);
					}
				});
			} else {
				isup.setVisibility(View.GONE);
			}
			if(new File(path).exists()){
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 2;
				icon.setImageBitmap(PublicUtil.toRoundBitmap(BitmapFactory.decodeFile(path,opt)));	
			}else{
				new VolleyUtil(context).LoadBitmapSimple(path, icon, 60, 60, 100, true);
			}
			
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (!TextUtils.isEmpty(time)) {
				titleUi.setText(time);
			}
			String snippet = marker.getSnippet();
			TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
			if (!TextUtils.isEmpty(snippet)) {
				snippetUi.setText(snippet);
			}
			// Tapping the window opens ShowImageviewActivity with the whole packed title, so that
			// screen relies on the same field order.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,ShowImageviewActivity.class);
					intent.putExtra("data", marker.getTitle());
					startActivity(intent);

				}
			});
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	private void ClearMarks() {
		// Removes every photo marker in the list.
		if (markers != null) {
			for (int i = 0; i < markers.size(); i++) {
				markers.get(i).remove();
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker clicked) {
		marker = clicked;
		String title = marker.getTitle();
		if (!TextUtils.isEmpty(title)) {
			// Remembers the clicked marker's list index (title field 7) so that an upload reply
			// can mark the right photo. Returning false keeps the map's default click handling,
			// such as showing the info window. Start and end markers carry no packed fields and
			// are consumed here.
			String[] fields = title.split(",");
			if (fields.length <= 7) {
				return true;
			}
			pos = Integer.parseInt(fields[7]);
		}
		return false;
	}

	/**
	 * Index into latlngList_path_pics of the last clicked photo marker. getJsonDatas marks that
	 * entry uploaded, so it must still point to the same photo when the reply arrives.
	 */
	private int pos;

	/**
	 * Posts the photo file with its text, position, date, ride id and ride end time on a worker
	 * thread. On code 0 the local detail row for that date is marked uploaded before the reply
	 * reaches the handler as what 102.
	 */
	private void upLoadFile(final String path, final String content,
			final String lat, final String lon, final String date) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
		} else {
			MyTools.showProgressDialog(context, "数据上传中...");
			final Map<String, Object> map = new HashMap<String, Object>();
			MyTools.addCommonParams(map);
			map.put("id", Privibex_constant.uid+"");
			map.put("lat", lat+"");
			map.put("lng", lon);
			map.put("date", date+"");
			map.put("content", content);
			map.put("retypeid", did);
			map.put("eid",dataBean.getEndtime());
			map.put("file", new File(path));
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = HttpPostUtils.post("http://api.example:800/app/savePoint.action", map, "UTF-8");
					try {
						// "002" and "003" are plain strings, not JSON, so they are not parsed; the
						// handler reports them.
						if (!TextUtils.isEmpty(result) && !result.equals("002") && !result.equals("003")) {
							String id = new JSONObject(result).getInt("code")+"";
							if (Integer.parseInt(id) == 0) {
								updateSportDatail(date);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The reply is sent even when the post fails, so the handler always closes the
					// progress dialog.
					Message message=new Message();
					message.obj=result;
					message.what=102;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * Turns the reply code into a toast. On 0 it sets the clicked photo's flag to "1" and redraws
	 * every photo marker, so render no longer shows its upload button. Codes not listed show the
	 * R.string.logout text.
	 */
	private void getJsonDatas(String result) {
		try {
			int id = new JSONObject(result).getInt("code");
			switch (id) {
			case 0:
				MyTools.showToast(context, "上传成功！");
				try {
					latlngList_path_pics.get(pos).setIsupLoad("1");
					// The old markers must go first, or the redraw would stack a second copy of
					// every photo.
					ClearMarks();
					addMarkersToMap(latlngList_path_pics);
					if (marker != null && marker.isInfoWindowShown()) {
						marker.hideInfoWindow();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				MyTools.showToast(context, "请求参数有误，请重试！");
				break;
			case -1:
				MyTools.showToast(context, "系统繁忙，请重试！");
				break;
			case 1:
				MyTools.showToast(context, "请求失败,请重试！");
				break;
			case 106:
				MyTools.showToast(context, "用户不存在！");
				break;
			default:
				MyTools.showToast(context, R.string.logout);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the stored detail row with this date as uploaded.
	 */
	protected void updateSportDatail(String date) {
		dataHelper.updateSportDatail(date);
	}

	/**
	 * Each sharing callback puts an outcome code in arg1 (1 done, 2 error, 3 cancelled) and the
	 * action in arg2, and UIHandler delivers the message to handleMessage below.
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		MyTools.dismissDialog();
		String text = ShareUtils.actionToString(msg.arg2);
		rl_map_temp.setVisibility(View.GONE);
		rl_map.setVisibility(View.VISIBLE);
		iv_map_temp.setImageBitmap(null);
		switch (msg.arg1) {
		case 1: {
			Platform plat = (Platform) msg.obj;
			String platName = plat.getName();
			if (platName.equalsIgnoreCase(SINAWEIBO)) {
				text = context.getString(R.string.share_sinaweibo_success);
			}
			if (platName.equalsIgnoreCase(WECHAT)) {
				text = "";
			}
			if (platName.equalsIgnoreCase(WECHATMOMENTS)) {
				text = "";
			}
			break;
		}
		case 2: {
			if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
				text = context.getString(R.string.wechat_client_inavailable);
			}  else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
				text = context.getString(R.string.wechat_client_inavailable);
			}else {
				text = context.getString(R.string.share_failed);
			}
			break;
		}
		case 3:
			text = "取消分享！";
			break;
		}
		
		if(!TextUtils.isEmpty(text)){
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();		
		}
		return false;
	}
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		int currentPageScrollStatus; //当前页面的滑动状态
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				}
				// Selecting page 0 lets an overscroll past it return to the data panel, and
				// selecting page 1 blocks that.
				offFlat = false;
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				}
				offFlat = true;
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				
				break;
			default:
				break;
			}
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
		@Override
		public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			// A drag in progress (state 1) that stays at page 0 with zero offset is an overscroll
			// to the left, and 300 ms later it returns to the data panel unless page 1 was the
			// last one selected.
			if (pos == 0 && positionOffsetPixels== 0 && positionOffset == 0.0
					&& currentPageScrollStatus == 1) {
				handler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						if(!offFlat){
							if (currIndex == 0) {
								animation = new TranslateAnimation(one, 0, 0, 0);
							} else if (currIndex == 1) {
								animation = new TranslateAnimation(two, 0, 0, 0);
							}
							animation.setFillAfter(true);
							animation.setDuration(300);
							cursor.startAnimation(animation);
							currIndex = 2;
							mPager.setVisibility(View.GONE);
							data.setVisibility(View.VISIBLE);
							iv_right.setVisibility(View.VISIBLE);
							isFirst=true;
						}
					}
				}, 300);
			}
		}
		@Override
		public void onPageScrollStateChanged(int status) {
			currentPageScrollStatus = status;
		}
	}
	private boolean offFlat;
	
	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
			int two = one * 2;// 页卡1 -> 页卡3 偏移量	
			if(index == -1){
				if (currIndex == 0) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
				currIndex = 2;
				mPager.setVisibility(View.GONE);
				data.setVisibility(View.VISIBLE);
				iv_right.setVisibility(View.VISIBLE);
				isFirst=true;
			}else{
				data.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
				mPager.setCurrentItem(index);
				iv_right.setVisibility(View.GONE);
				if(isFirst){
					if (index == 0) {
						currIndex = 0;
						animation = new TranslateAnimation(offset, one, 0, 0);
					} else if (index == 1) {
						currIndex = 1;
						animation = new TranslateAnimation(offset, two, 0, 0);
					}
					animation.setFillAfter(true);
					animation.setDuration(300);
					cursor.startAnimation(animation);
					isFirst = false;
				}
			}
		}
	}
	
	/**
	 * 手势识别
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
			  if(e1.getX() - e2.getX() > verticalMinDistance&&Math.abs(velocityX) > minVelocity){//从右往左滑动
					data.setVisibility(View.GONE);
					mPager.setVisibility(View.VISIBLE);
					iv_right.setVisibility(View.GONE);
					mPager.setCurrentItem(0);
					if(isFirst){
						currIndex = 0;
						animation = new TranslateAnimation(offset, one, 0, 0);
						animation.setFillAfter(true);
						animation.setDuration(300);
						cursor.startAnimation(animation);
						isFirst = false;
					}
			} else if (e2.getX() - e1.getX() > verticalMinDistance && Math.abs(velocityX) > minVelocity){//从左往右滑动
				if (currIndex == 0) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} 
				animation.setFillAfter(true);
				animation.setDuration(300);
				cursor.startAnimation(animation);
				currIndex = 2;
				mPager.setVisibility(View.GONE);
				data.setVisibility(View.VISIBLE);
				iv_right.setVisibility(View.VISIBLE);
				isFirst=true;
			}
			return false;
		}	
	}
	/**
	 * Minimum horizontal travel in pixels that onFling needs.
	 */
	private int verticalMinDistance = 20;// 最小距离
	private int minVelocity = 0;

	@Override
	public void doFail() {
		MyTools.dismissDialog();
		loadNext();
	}

	@Override
	public void doResultFail(int code) {
		MyTools.dismissDialog();
		loadNext();
	}

	@Override
	public void doResultSuccess(String result) {
		MyTools.dismissDialog();
		try {
			if(method == 1000){
				parseJsonPoint(new JSONObject(result));
			}else{
				parseJson(new JSONObject(result));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loadNext();
		}

	}

	@Override
	public void doFail(int code) {
		loadNext();
	}
}
