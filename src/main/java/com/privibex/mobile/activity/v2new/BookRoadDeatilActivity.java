/*
 * Loads one route by its rid from the server, parses it on a background thread into Routeinfo
 * points, and shows it on an AMap map as markers plus a sampled polyline, with the route's
 * statistics and author lines in the views. The shared field method tags the one outstanding POST
 * so that doSuccessResult knows how to read the reply: 1000 is the route fetch, and 1001 to 1003
 * are download, praise and collect. The field flag decides which points get markers and how each
 * marker's title and snippet are packed, and render and onMarkerClick unpack them. The play button
 * saves the route and its points through DataHelper and stores its rid in shared preferences.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMapScreenShotListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.LatLngBounds.Builder;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.http.DownloadService;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.OffLineMapUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.mobile.util.ShareUtils;
import com.valdelin.mobile.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路书路线
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookRoadDeatilActivity extends BaseActivity implements
		OnClickListener, OnMarkerClickListener, OnInfoWindowClickListener,
		OnMapLoadedListener, OnMapClickListener, InfoWindowAdapter,
		OnMapScreenShotListener {
	/**
	 * The view fields are filled by ViewUtils.inject in onCreate and stay null until that call.
	 */
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;// 返回
	@ViewInject(R.id.bmapView)
	private MapView mapView;
	@ViewInject(R.id.rl_top_layout)
	private RelativeLayout rl_top_layout;// 头部
	@ViewInject(R.id.text_title)
	private TextView tv_title;// 标题
	@ViewInject(R.id.tv_sc)
	private TextView tv_sc;// 收藏
	@ViewInject(R.id.tv_share)
	private TextView tv_share;// 分享
	@ViewInject(R.id.iv_zoom)
	private ImageView iv_zoom;
	@ViewInject(R.id.rl_bottom)
	private LinearLayout rl_bottom;// 底部
	@ViewInject(R.id.btn_play)
	private Button btn_play;// 启动
	@ViewInject(R.id.root)
	private RelativeLayout rl_all;// 根视图
	@ViewInject(R.id.tv_downs)
	private TextView tv_downs;// 下载
	@ViewInject(R.id.tv_zan)
	private TextView tv_zan;// 赞
	@ViewInject(R.id.tv_dis)
	private TextView tv_dis;// 距离
	@ViewInject(R.id.tv_about)
	private TextView tv_pub_date;// 发布信息
	@ViewInject(R.id.tv_name)
	private TextView tv_name;// 名称
	@ViewInject(R.id.iv_share_weixin)
	private ImageView iv_weixin;
	@ViewInject(R.id.iv_share_pyq)
	private ImageView iv_pyq;

	@ViewInject(R.id.iv_share_weibo)
	private ImageView iv_weibo;
	@ViewInject(R.id.ll_share)
	private LinearLayout ll_share;
	@ViewInject(R.id.tv_cancle)
	private TextView tv_cancle;

	@ViewInject(R.id.v_fgc)
	private View v_fgc;
	@ViewInject(R.id.tv_tip)
	private TextView tv_tip;
	@ViewInject(R.id.iv_first_icon)
	private ImageView iv_head;


	/**
	 * The map is fetched once in initData, which also registers this activity as the map's
	 * listener and adapter.
	 */
	private AMap aMap;
	/**
	 * Every marker position built by initMarkOpt is appended here, and the list is never cleared;
	 * onMapLoaded includes all of them when it computes the camera bounds.
	 */
	private ArrayList<LatLng> list_mark = new ArrayList<LatLng>();
	/**
	 * Holds the points whose temp2 is "1", which come from the routeinfos JSON array;
	 * addMarkersToMap moves them out of Routeinfos, and play adds them back before saving.
	 */
	private ArrayList<Routeinfo> latlngList_path_pics = new ArrayList<Routeinfo>();
	/**
	 * Holds the parsed points: first the locus track points with temp2 "0", then the routeinfos
	 * points with temp2 "1".
	 */
	private List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
	/**
	 * Holds the full URLs of pictures whose local cache file does not exist yet; Loadimg hands
	 * this list to DownloadService.
	 */
	private List<String> listUrl = new ArrayList<String>();
	private boolean isShow;
	private Polyline polyline;
	private int flag = 2;// 2：只显示起点、终点和有图片的标识点，其他值显示全部标识点
	/**
	 * isFirst becomes true after the first addMarkersToMap call, and from then on initMarkOpt
	 * stops recomputing type. isClick is true while zoom has the top and bottom bars hidden.
	 */
	private boolean isFirst, isEdit, isClick;
	// 标识点类型 1：起点 3：终点 4：途经点 5：有图片标识点；分享时 1：微博 2：微信 3：朋友圈
	private int type = 1;
	/**
	 * Holds the last marker passed to onMarkerClick; onMapClick and onInfoWindowClick hide this
	 * marker's info window.
	 */
	private Marker marker;
	private DataHelper db;
	/**
	 * Holds the full track as ';'-separated "lat,lng" entries; drawLine draws it, and play stores
	 * it on the bean.
	 */
	private String allroutes;
	/**
	 * type_tuj is 3, and initMarkOpt assigns it to serial "2", which selects the end icon.
	 */
	private final int type_start = 1;
	private final int type_tuj = 3;
	private LuShuBean lusuBean;
	private String rid;
	/**
	 * True when this rid equals the "rid" kept in shared preferences; it decides whether play
	 * clears the stored rid or saves this route.
	 */
	private boolean isUse;
	/**
	 * These string flags come from the bean as "0" or "1". A value of "0" lets onClick send the
	 * download or praise request and shows the not-collected icon.
	 */
	private String isCollect = "0";
	private String isdowns = "0";
	private String iszan = "0";
	/**
	 * An empty value or "0" means the route is an original publication; any other value makes
	 * setData show the first-publisher tip.
	 */
	private String orid = "0";
	/**
	 * Hold the first and last sampled track points; onMapLoaded frames the camera only once both
	 * are set.
	 */
	private LatLng latlon, latEnd;
	private ShareUtils shareUtil;
	private String ocreatedate;
	/**
	 * These default to empty so that shareTo leaves the link and code out of the text.
	 */
	private String shareCode="";
	private String shareUrl="";
	private String share_img;
	private String ouserimg;
	private String ouname;
	/**
	 * Set just before each httpSendPost; a newer request overwrites the tag of an older one that
	 * is still pending.
	 */
	int method = 1000;
	/**
	 * The sampling step drawLine uses to pick every numb-th track entry.
	 */
	int numb = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_book_road_detail_layout);
		ViewUtils.inject(this);
		// The offline map cache directory is assigned before the MapView is created.
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		// The map view needs each lifecycle call forwarded; onResume, onPause, onSaveInstanceState
		// and onDestroy below do the same.
		mapView.onCreate(savedInstanceState);
		db = new DataHelper(context);
		shareUtil = new ShareUtils(context, mapView);
		// initData reads the intent bean and ends by starting the network fetch.
		initData();
		ActivityTaskManager.getInstance().putActivity("BookRoadDeatilActivity",
				this);
	}

	/**
	 * Copies the bean's flags into the fields and fills the labels. It runs from doFail and on the
	 * UI thread after parsing, so on a failed fetch orid is still "0" and the first-publisher tip
	 * stays hidden.
	 */
	private void setData() {
		if (lusuBean != null) {
			isCollect = lusuBean.getIsconact();
			isdowns = lusuBean.getIsdown();
			iszan = lusuBean.getIspraise();
			shareCode = lusuBean.getDownCode();
			shareUrl = lusuBean.getShareUrl();
			if (isCollect.equals("0")) {
				tv_sc.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.lushu_sccollectiona_d), null, null,
						null);
			} else {
				tv_sc.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.lushu_sccollectionb_d), null, null,
						null);
			}
			// temp1 is read as a distance in metres: "12345" is divided down to 12.345 before
			// keepNumPoint trims it to two decimals and "KM" is appended; an empty value shows as
			// 0.
			String dis = lusuBean.getTemp1();
			if (TextUtils.isEmpty(dis))
				dis = "0.0";
			tv_dis.setText(PublicUtil.keepNumPoint(
					Double.parseDouble(dis) / 1000, 2) + "KM");
			String sname=lusuBean.getName();
			if(!TextUtils.isEmpty(sname)){
				tv_name.setText(sname);;
			}
			String userName = lusuBean.getUserName();
			String pub_date = lusuBean.getDate();
			
			String head_path = lusuBean.getHead_path();
			if (!TextUtils.isEmpty(head_path)) {
				String url = "http://server.example:800/"+head_path;
				// Loads the head image into iv_head as a 50 by 50 center crop with rounded corners
				// (transformation type 1); the default user drawable shows while it loads and on
				// error.
				Picasso.with(context)
						.load(url)
						.placeholder(R.drawable.v1_user)
						.error(R.drawable.v1_user)
						.centerCrop()
						.resize(50, 50)
						.transform(new customRounderTransformation(1))
						.into(iv_head);
			}
			// With a non-original route, the line shows the editor and date marked as an edit, and
			// tv_tip names the first publisher and the first publication date.
			if(TextUtils.isEmpty(orid)||orid.equals("0")){
				// 原创发布
				tv_tip.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(userName))
					tv_pub_date.setText(userName + " " + pub_date);
			}else{
				tv_tip.setVisibility(View.VISIBLE);
				String editDate = lusuBean.getDate();
				if (!TextUtils.isEmpty(userName))
					tv_pub_date.setText(userName + " " + editDate+"编辑");
				else {
					tv_pub_date.setText("无名氏"+" " + editDate+"编辑");
				}
				if(TextUtils.isEmpty(ouname))
					ouname="无名氏";
				tv_tip.setText(" "+ouname+" "+ocreatedate+"首次发布");
				if(!TextUtils.isEmpty(ouserimg)){
				// Picasso's get() is synchronous, so the round avatar (transformation type 0) is
				// fetched on a worker thread and set as the tip's left drawable on the UI thread;
				// on IOException the tip has no icon.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "http://server.example:800/"+ouserimg;
						Bitmap bitmap;
						try {
							bitmap = Picasso.with(context)
									.load(url)
									.resize(40, 40)
									.transform(new customRounderTransformation(0)).get();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (bitmap != null) {
										BitmapDrawable bg = new BitmapDrawable(bitmap);
										tv_tip.setCompoundDrawablesWithIntrinsicBounds(bg, null, null, null);
									}
								}
							});
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}).start();
				}
			}
			
		}
	}

	/** 初始化UI */
	private void initData() {

		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		// The intent must carry a LuShuBean under "lusuBean", because rid and share_img are read
		// from it right away.
		lusuBean = (LuShuBean) getIntent().getSerializableExtra("lusuBean");
		rid = lusuBean.getRid();
		share_img = lusuBean.getPath();
		// play stores a rid under this key; a match means this route is the active one, so the
		// button shows the cancel background.
		String rids = baseShared.getString("rid", "");
		if (rid.equals(rids)) {
			isUse = true;
			btn_play.setBackgroundResource(R.drawable.lushu_cancelb);
		} else {
			isUse = false;
		}
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("路书路线");

		btn_play.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_sc.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		tv_downs.setOnClickListener(this);
		tv_zan.setOnClickListener(this);
		iv_zoom.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_pyq.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btn_play);
		// The fetch starts last, after every listener is attached.
		getData();
	}

	/** 联网获取数据 */
	private void getData() {
		// Tagging the request 1000 routes its reply to drawLines.
		method = 1000;
		RequestParams params = new RequestParams();
		String uid = MyTools.getUid(baseShared);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("id", rid);
		showProgressDialog("数据加载中...");
		httpSendPost("http://server.example:800/Privibex/findRoute.action", params);
	}

	// 返回失败
	protected void doFail() {
		// Even when the fetch fails, the labels are filled from the bean passed in the intent.
		setData();
		super.doFail();
		dismissDialog();
	}

	// 返回成功
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// For the route fetch, Routeinfos is cleared so a repeated fetch does not add duplicate
		// points. The progress dialog stays up with a new text, and drawLines dismisses it.
		if (method == 1000) {
			// 查找路书路线成功
			if (Routeinfos != null)
				Routeinfos.clear();
			showProgressDialog("数据处理中...");
			drawLines(result);
		} else if (method == 1001) {
			// 下载成功
			dismissDialog();
			// Setting "1" makes the next click on the download view show a toast instead of
			// sending another request.
			isdowns = "1";
			editor.putBoolean("islsdown", true).commit();
			MyTools.showToast(context, "下载成功!");

		} else if (method == 1002) {
			// 赞成功
			dismissDialog();
			iszan = "1";
			MyTools.showToast(context, "点赞成功!");
		} else if (method == 1003) {
			// 收藏或取消
			dismissDialog();
			// The collect request toggles the state: the value held before the reply decides which
			// icon and text to show, then it is flipped.
			if (isCollect.equals("0")) {
				MyTools.showToast(context, "已收藏!");
				tv_sc.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.lushu_sccollectionb_d), null, null,
						null);
				isCollect = "1";
			} else {
				MyTools.showToast(context, "已取消!");
				isCollect = "0";
				tv_sc.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.drawable.lushu_sccollectiona_d), null, null,
						null);
			}
		}
	}

	/** 解析路书数据 */
	private void parseJosn(String result) {
		// Runs on drawLines' worker thread. It expects a "response" object holding alllocus,
		// locus, orid, ouname, ouserimg, ocreatedate and a routeinfos array. A missing key throws
		// JSONException, which is only printed, and then no markers are added.
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject obj = new JSONObject(result);
				JSONObject obj_res = obj.getJSONObject("response");
				allroutes = obj_res.getString("alllocus");
				String locus = obj_res.getString("locus");
				orid= obj_res.getString("orid");
				ouname = obj_res.getString("ouname");
                ouserimg = obj_res.getString("ouserimg");
                ocreatedate = obj_res.getString("ocreatedate");
				if (!TextUtils.isEmpty(locus)) {
					// Each locus entry holds latitude and longitude, optionally followed by a date
					// in field 2, an address in field 3 and an area code in field 5.
					String[] locuss = locus.split(";");
					int locuSize = locuss.length;
					for (int k = 0; k < locuSize; k++) {
						String[] routes = locuss[k].split(",");
						if (routes != null) {
							String latitude = routes[0];
							String longitude = routes[1];
							String position = "";
							if (routes.length >= 4) {
								position = routes[3];
							}
							// The first entry gets serial "1", the last gets "2", and each middle
							// entry gets k+2; with four entries that gives "1","4","5","2". A
							// single entry is also the last, so it ends up as "2".
							String serialNo = "1";
							if (k >= 1) {
								serialNo = ((k + 2) + "");
							}
							if (k == locuSize - 1) {
								serialNo = "2";
							}
							
							String rDate = "";
							if (routes.length >= 3) {
								rDate = routes[2];
							}
							String imgpath = "";
							String rTemp1 = "";
							// A temp2 of "0" marks a plain track point, while routeinfos points
							// use "1"; addMarkersToMap and initMarkOpt branch on this value.
							String rTemp2 ="0";
							String adCode = "0";
							if (routes.length >= 6) {
								adCode = routes[5];
							}
							Routeinfo routeinfo = new Routeinfo(rid, rDate,
									imgpath, "", latitude, longitude,
									position, serialNo, rTemp1, rTemp2, adCode);
							Routeinfos.add(routeinfo);

						}
					}
				}

				// Each routeinfos point supplies its own sort value as the serial and may carry a
				// picture path and a description.
				JSONArray array = obj_res.getJSONArray("routeinfos");
				int lenth = array.length();
				for (int j = 0; j < lenth; j++) {
					JSONObject routeinfoObj = array.getJSONObject(j);
					String latitude = routeinfoObj.getString("latitude");
					String longitude = routeinfoObj.getString("longitude");
					String position = routeinfoObj.getString("address");
					String serialNo = routeinfoObj.getString("sort");
					String rDate = routeinfoObj.getString("createdate");
					String imgpath = routeinfoObj.getString("routeimg");
					String rTemp1 = routeinfoObj.getString("routedesc");
					String rTemp2 ="1";
					String locPath = "";
					String adCode = "" ;
					// The local cache path is the cache directory plus the text after the last
					// '/', so "a/b/c.jpg" becomes cacheDir_lusu + "c.jpg"; with no picture it
					// stays empty.
					if (!TextUtils.isEmpty(imgpath)) {
						locPath = Privibex_constant.cacheDir_lusu
								+ imgpath.substring(imgpath.lastIndexOf("/") + 1);
					}
					Routeinfo routeinfo = new Routeinfo(rid, rDate, locPath,
							imgpath, latitude, longitude, position, serialNo,
							rTemp1, rTemp2,adCode);
					Routeinfos.add(routeinfo);
				}
				if (Routeinfos != null) {
					addMarkersToMap(Routeinfos);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 在地图上描点 */
	private void addMarkersToMap(List<Routeinfo> list) {
		// Builds the options for every point and collects the picture points and missing-file URLs
		// on the way. With flag 2, only serials "1" and "2" and temp2 "1" points get markers, so
		// four locus entries and one picture point give three markers.
		ArrayList<MarkerOptions> markerOptionlst = new ArrayList<MarkerOptions>();
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Routeinfo detail = list.get(i);
				String is_flag = detail.getTemp2();
				if (is_flag.equals("1")) {
					String pathWeb = detail.getImgpathweb();
					String locPath = detail.getImgpath();
					latlngList_path_pics.add(detail);
					if (!TextUtils.isEmpty(pathWeb)
							&& !new File(locPath).exists()) {
						listUrl.add("http://server.example:800/"+pathWeb);
					}
				}
				if (flag == 2) {
					String no = detail.getSerialNo();
					if (is_flag.equals("1") || no.equals("1") || no.equals("2")) {
						markerOptionlst.add(initMarkOpt(detail));
					}
				} else
					markerOptionlst.add(initMarkOpt(detail));

			}
			// After this, Routeinfos holds only the track points.
			Routeinfos.removeAll(latlngList_path_pics);
		}
		// The true argument lets AMap move the camera to the new markers; onMapLoaded later
		// reframes the view to the whole route.
		aMap.addMarkers(markerOptionlst, true);
		isFirst = true;

	}

	/** 下载图片 */
	private void Loadimg() {
		// Downloads start only for a published route (ispublish "1") with at least one missing
		// file, and both listeners are empty, so the user sees no progress.
		if(lusuBean==null) return;
		if (lusuBean.getIspublish().equals("1")) {
			if (listUrl.size() > 0) {
				DownloadService down = new DownloadService(
						Privibex_constant.cacheDir_lusu, listUrl,
						new DownloadService.DownloadStateListener() {

							@Override
							public void onFinish() {

							}

							@Override
							public void onFailed() {

							}
						});
				down.startDownload();
			}
		}
	}

	/** 初始化描点 */
	private MarkerOptions initMarkOpt(Routeinfo detail) {
		// Besides building the options, this appends the position to list_mark, so every marker
		// counts in the camera bounds.
		LatLng latlng = new LatLng(Double.parseDouble(detail.getLatitude()),
				Double.parseDouble(detail.getLongitude()));
		list_mark.add(latlng);
		String isFlag = detail.getTemp2();
		String no = detail.getSerialNo();
		// Until isFirst is set, type comes from the serial: "1" is start, "2" is end (3), and any
		// other serial is 5 when temp2 is non-empty and not "0", otherwise 4.
		if ((flag == 2 || flag == 1 || flag == 3) && !isFirst) {
			if (no.equals("1")) {
				type = type_start;
			} else if (no.equals("2")) {
				type = type_tuj;
			} else {
				if (!TextUtils.isEmpty(isFlag) && !isFlag.equals("0")) {
					type = 5;
				} else {
					type = 4;
				}
			}

		}
		String path = detail.getImgpath();
		if (TextUtils.isEmpty(path))
			path = "1";
		String data = no + "," + path + "," + isFlag;

		// With flag 2, a picture point's title becomes "date,imgPath,flag,desc,position" with
		// snippet "1", and the placeholders "null" and "1" keep all five comma fields non-empty;
		// for example "d,p.jpg,1,null,Park". Any other point gets its address as title and snippet
		// "2".
		if (flag == 2 || flag == 3) {
			String loc = detail.getPosition();
			if (isFlag.equals("1")) {
				String time = detail.getDate();
				String imgPath = detail.getImgpath();
				if (TextUtils.isEmpty(imgPath))
					imgPath = "1";
				if (TextUtils.isEmpty(loc))
					loc = "null";
				String desc = detail.getTemp1();
				if (TextUtils.isEmpty(desc))
					desc = "null";
				data = time + "," + imgPath + "," + isFlag + "," + desc + ","+ loc;
				no = "1";
			} else {
				data = loc;
				no = "2";
			}

		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latlng);
		markerOption.title(data).snippet(no);
		// The start icon is the default; type 3, 4 and 5 switch to the end, waypoint and marked
		// icons. While isEdit is set, the marked icon is forced once and isEdit is reset.
		int res = R.drawable.lushu_zaqidianb;
		if (!isEdit) {

			if (type == 3) {
				res = R.drawable.lushu_zczhongdianb;
			} else if (type == 4) {
				res = R.drawable.lushu_zbatujingb;
			}else if(type==5){
				res=R.drawable.lushu_zdbiaojib;
			}
		} else {
			res = R.drawable.lushu_zdbiaojib;
			isEdit = false;
		}
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
				.decodeResource(getResources(), res)));
		return markerOption;
	}

	/**
	 * Parsing and sampling run off the UI thread; image download, labels and framing follow on the
	 * UI thread. onMapLoaded is called directly because the map's own callback may have fired
	 * before latlon and latEnd existed. With an empty alllocus, only the dialog is dismissed, and
	 * setData is not called.
	 */
	private void drawLines(final String result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				parseJosn(result);// 解析
				if (!TextUtils.isEmpty(allroutes)) {
					String[] routes = allroutes.split(";");
					drawLine(routes);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Loadimg();//下载图片
							dismissDialog(); // 关闭等待框
							setData();//textView赋值
							onMapLoaded();
						}
					});
				} else {
					dismissDialog();
				}
			}
		}).start();
	}

	/** 画线 */
	private void drawLine(String[] list) {
		// The step is the entry count divided by 500 in integer math, at least 1: 1800 entries
		// give step 3 and 600 points (indices 0 to 1797), while 400 entries keep all points, so up
		// to 999 points can be drawn.
		int lenth = list.length;

		ArrayList<LatLng> data = new ArrayList<LatLng>();
		data.clear();
		// 点数过多时按间隔抽取，最多约500个点
		numb = Math.abs(lenth / 500);
		if (numb < 1)
			numb = 1;
		for (int i = 0; i < lenth; i = i + numb) {
			// An empty entry ends the method at once, so no polyline is drawn and latlon stays
			// unset, which also keeps onMapLoaded from framing.
			if (TextUtils.isEmpty(list[i])) {
				return;
			}
			String[] str = list[i].split(",");
			// An entry with an empty latitude or longitude is skipped without ending the loop.
			if (TextUtils.isEmpty(str[0]) || TextUtils.isEmpty(str[1])) {
				continue;
			}
			LatLng latlng = new LatLng(Double.parseDouble(str[0]),	Double.parseDouble(str[1]));
			data.add(latlng);
		}
		latlon = data.get(0);
		if (lenth > 0) {
			// Any earlier polyline is removed first. A line needs at least two raw entries, and
			// latEnd is the last sampled point, index 1797 rather than 1799 in the 1800-entry
			// case.
			if (polyline != null)
				polyline.remove();
			if (lenth > 1) {
				PolylineOptions polylineOptions = new PolylineOptions()
						.addAll(data).color(Color.parseColor("#267fdb"))
						.width(10);
				polyline = aMap.addPolyline(polylineOptions);
			}
			latEnd = data.get(data.size() - 1);
		}
	}

	private void setUpMap() {
		
		// Registers this activity for marker, info window, map-load and map clicks, and as the
		// info window adapter.
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.getUiSettings().setCompassEnabled(true);// 显示指南针
		aMap.getUiSettings().setZoomPosition(0);
		aMap.setOnMapClickListener(this);
	}

	@Override
	public void onMapScreenShot(Bitmap bitmap) {
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A marker with an empty title gets no custom view; otherwise the shared layout is filled
		// by render.
		View infoContent = null;
		if (!TextUtils.isEmpty(marker.getTitle())) {
			infoContent = getLayoutInflater().inflate(
					R.layout.lushu_infowindow, null);
			render(marker, infoContent);
		}
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoContent = null;
		if (!TextUtils.isEmpty(marker.getTitle())) {
			infoContent = getLayoutInflater().inflate(
					R.layout.lushu_infowindow, null);
			render(marker, infoContent);
		}
		return infoContent;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	public void render(Marker marker, View view) {
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		// The title text appears only when the snippet is not "1", meaning a plain point showing
		// its address; with other flag values the title view is hidden.
		if (flag == 2 || flag == 3) {
			String title = marker.getTitle();
			String snippet = marker.getSnippet();
			if (!TextUtils.isEmpty(snippet) && !snippet.equals("1")) {
				titleUi.setText(title);
			} else {
				titleUi.setVisibility(View.GONE);
			}
		} else {
			titleUi.setVisibility(View.GONE);
		}

	}

	@Override
	public void onMapLoaded() {
		// The bounds include every marker plus both track ends, with 120 dp of padding. Nothing
		// happens until drawLine has set both ends.
		if (latlon != null && latEnd != null) {
			Builder buider = new LatLngBounds.Builder();
			if (list_mark != null) {
				for (int i = 0; i < list_mark.size(); i++) {
					buider.include(list_mark.get(i));
				}
			}
			buider.include(latlon);
			buider.include(latEnd);
			LatLngBounds bounds = buider.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
					PublicUtil.dip2px(context, 120)));
		}
	}

	@Override
	public void onInfoWindowClick(Marker clickedMarker) {
		// Hides the window of the marker stored by onMarkerClick, which is the one whose window
		// was shown.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker markers) {
		// Returning true consumes the click, so the info window is shown by hand. A snippet of "1"
		// marks a picture point, which opens ShowImageviewActivity with the packed title and the
		// position instead.
		marker = markers;
		if (flag != 2)
			isShow = true;
		if (flag == 2 || flag == 3) {
			if (markers.getSnippet().equals("1")) {
				markers.hideInfoWindow();
				Intent intent = new Intent(context, ShowImageviewActivity.class);
				intent.putExtra("data", markers.getTitle());
				intent.putExtra("pos", marker.getPosition());
				startActivity(intent);
			} else {
				markers.showInfoWindow();
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_play:
			play();// 启动
			break;
		case R.id.iv_zoom:
			zoom();// 放大缩小
			break;
		case R.id.tv_sc:
			colect();// 收藏
			break;
		case R.id.tv_share:
			share();// 分享
			break;
		case R.id.tv_downs:
			// Download and praise are refused once their flag is "1"; collect can be toggled again
			// and again.
			if (isdowns.equals("0")) {
				down();// 下载
			} else {
				MyTools.showToast(context, "您已下载!");
			}
			break;
		case R.id.tv_zan:
			if (iszan.equals("0")) {
				zan();// 赞
			} else {
				MyTools.showToast(context, "您赞过了!");
			}
			break;
		case R.id.btn_back:
			finish();
			break;

		case R.id.iv_share_weixin:
			// Each share icon sets type to its share target (2, 3 or 1 in the order of these
			// cases) before shareTo, then slides the panel away.
			type = 2;
			System.gc();
			shareTo();
			outDialogButtom(ll_share);
			break;
		case R.id.iv_share_pyq:
			type = 3;
			System.gc();
			shareTo();
			outDialogButtom(ll_share);
			break;
		case R.id.iv_share_weibo:
			type = 1;
			System.gc();
			shareTo();
			outDialogButtom(ll_share);
			break;
		case R.id.tv_cancle:
			outDialogButtom(ll_share);
			break;
		default:
			break;
		}
	}

	private void shareTo() {
		String content = "骑行宝路书分享";
		// The link is shareUrl with shareCode appended, and the code is added once more after it.
		// Nothing is shared at all when share_img is empty.
		if (!TextUtils.isEmpty(shareUrl)) {
			content += ",分享链接:" + shareUrl+shareCode;
		}
		if (!TextUtils.isEmpty(shareCode)) {
			content += ",分享码:" + shareCode;
		}
		String title = "路书路线";
		if (!TextUtils.isEmpty(share_img)) {
			// Targets 1 and 3 pass the map screenshot path under Privibex_constant.mapShoot;
			// target 2 passes an empty path.
			if (type == 1) {
				shareUtil.share_to_sina(null,title,content, Privibex_constant.mapShoot
						+ share_img);
			} else if (type == 2) {
				shareUtil.share_to_weixin("Wechat", rl_all, title, content, 1,"");
			} else {
				shareUtil.share_to_weixin("WechatMoments", rl_all,title, content,
						1, Privibex_constant.mapShoot+share_img);
			}
		}
	}

	public void intoDialogButtom(View view) {
		// Shows the dim overlay v_fgc and slides the given panel up; outDialogButtom hides both.
		v_fgc.setVisibility(View.VISIBLE);
		Animation aninRight = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		view.setAnimation(aninRight);
		view.setVisibility(View.VISIBLE);
	}

	public void outDialogButtom(View view) {
		v_fgc.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
		view.setAnimation(anim);
		view.setVisibility(View.GONE);
	}

	/** 放大缩小 */
	private void zoom() {
		// When showing, the bars become visible at once as they animate in. When hiding, they are
		// set GONE only in onAnimationEnd, so the slide-out stays visible.
		if (isClick) {
			isClick = false;
			iv_zoom.setImageResource(R.drawable.v1_his_fangda);
			Animation top_in = AnimationUtils.loadAnimation(context,
					R.anim.head_in2);
			Animation down_in = AnimationUtils.loadAnimation(context,
					R.anim.slide_in_from_bottom);
			rl_top_layout.startAnimation(top_in);
			rl_bottom.startAnimation(down_in);
			rl_top_layout.setVisibility(View.VISIBLE);
			rl_bottom.setVisibility(View.VISIBLE);
		} else {
			isClick = true;
			iv_zoom.setImageResource(R.drawable.v1_his_suoxiao);
			Animation head_out = AnimationUtils.loadAnimation(context,
					R.anim.head_out2);
			Animation slide_out = AnimationUtils.loadAnimation(context,
					R.anim.slide_out_to_bottom);
			rl_top_layout.startAnimation(head_out);
			rl_bottom.startAnimation(slide_out);
			head_out.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rl_top_layout.setVisibility(View.GONE);
				}
			});
			slide_out.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rl_bottom.setVisibility(View.GONE);
				}
			});
		}
	}

	private void play() {
		// When this route is already active, the stored rid is cleared and the screen closes.
		if (isUse) {
			isUse = false;
			editor.putString("rid", "");
			MyTools.showToast(context, "操作成功！");
			btn_play.setBackgroundResource(R.drawable.lushu_palyb);
			editor.commit();
			finish();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Replaces the stored route: this rid's rows for the user are deleted, then
					// every point under the fixed id "001". The bean is saved with temp2 "3" and
					// the full track, and the picture points are merged back before all points are
					// saved under "001". Afterwards, on the UI thread, the rid is recorded and the
					// screen closes.
					db.delBookRoadByType(rid, MyTools.getUid(baseShared));
					db.delBookRoadLocByid("001");
					lusuBean.setTemp2("3");
					lusuBean.setRouteinfo(allroutes);
					db.saveBookRoadDetail(lusuBean);

					if (latlngList_path_pics != null) {
						Routeinfos.addAll(latlngList_path_pics);
					}
					db.saveBookRoadLoc(Routeinfos,"001");
					LogUtil.i("+++++++++++++", "value++"+Routeinfos.size());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							editor.putString("rid", rid);
							btn_play.setBackgroundResource(R.drawable.lushu_cancelb);
							MyTools.showToast(context, "路书设置成功！在下次\n骑行时是会使用该路书");
							isUse = true;
							editor.commit();
							finish();
						}
					});
				}
			}).start();
		}
	}

	private void share() {
		intoDialogButtom(ll_share);
	}

	/**
	 * Posts uid, rid and an operation type; callers set method first so the reply is routed in
	 * doSuccessResult.
	 */
	protected void doThing(String rid, String type) {
		showProgressDialog("数据操作中...");
		String uid = MyTools.getUid(baseShared);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("type", type);
		httpSendPost("http://server.example:800/Privibex/saveROperate.action", params);
	}

	// 下载
	private void down() {
		method = 1001;
		doThing(rid, "down");
	}

	// 赞
	private void zan() {
		method = 1002;
		doThing(rid, "praise");
	}

	// 收藏
	private void colect() {
		method = 1003;
		doThing(rid, "conact");
	}

	@Override
	protected void onResume() {
		// Any dialog still open through MyTools is closed before the map resumes.
		MyTools.dismissDialog();
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mapView != null)
			mapView.onDestroy();
	}
	
	/**
	 * Picasso transformation used for avatars: type 1 rounds the corners with radius 10, and any
	 * other type makes a round bitmap.
	 */
	class customRounderTransformation implements Transformation {
        private int type;

        public customRounderTransformation(int type) {
            this.type = type;
        }

        @Override
        public String key() {
            return "customRounderTransformation()";
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap bitmap;
            if (type == 1)
                bitmap = PublicUtil.toRoundCorner(source,10);
            else
                bitmap = PublicUtil.toRoundBitmap(source);
            // The source is recycled after the new bitmap has been built from it, since Picasso
            // expects the transformation to release the input it replaces.
            source.recycle();
            return bitmap;
        }
    }
}
