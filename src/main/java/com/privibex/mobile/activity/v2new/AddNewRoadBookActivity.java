/*
 * An Android screen for building, editing and viewing a road book on an AMap map. The user places
 * a start, an end, ordered waypoints and up to eight photo flags, and each change to the route
 * replans driving directions leg by leg. Placing a point runs selectPoint, then reverse geocoding,
 * then setPoint and RoadPlan; the drive searches return one at a time to onDriveRouteSearched,
 * which draws each leg and issues the next. Saving takes a map screenshot, asks for a name,
 * samples the drawn polylines into a "lat,lon;" string on a worker thread and stores the book
 * through DataHelper from the handler. The intent extra flag picks the mode: 0 creates a book, 1
 * edits a stored book under a new id, 2 and 3 only display a route for use or sharing.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.desmond.squarecamera.CameraActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.album.AlbumListActvity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.dialog.JieBangDialog;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.http.DownloadService;
import com.privibex.mobile.http.HttpClientUtils;
import com.privibex.mobile.util.CoordinateUtil;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.OffLineMapUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.mobile.util.ShareUtils;
import com.valdelin.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for map, location, search, screenshot and text events, so every
 * asynchronous result lands in a method below that works on the shared fields.
 */
public class AddNewRoadBookActivity extends BaseActivity implements
		View.OnClickListener, AMap.OnMarkerClickListener,
		AMapLocationListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapLoadedListener, AMap.OnMapClickListener,
		AMap.InfoWindowAdapter, RouteSearch.OnRouteSearchListener,
		GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener,AMap.OnMapScreenShotListener,
		TextWatcher, AMap.OnMapTouchListener, PoiSearch.OnPoiSearchListener {
	private AMap aMap;
	@ViewInject(R.id.bmapView)
	private MapView mapView;
	private LocationManagerProxy locationManager;
	/**
	 * latr and lon hold the coordinate last chosen or located. selectPoint, the location fix and
	 * setPoint all read and write them, and the camera moves after a point is placed start from
	 * them.
	 */
	private double latr;
	private double lon;
	// 驾车路线规划模式
	private int walkMode = 7;
	/**
	 * Formatted address of the last reverse-geocoded point with a suffix appended; setPoint stores
	 * it in the new Routeinfo.
	 */
	private String position;
	private PoiResult poiResult;
	/**
	 * Route points in planning order: index 0 is the start (serial 1), index 1 the end (serial 2),
	 * and indexes from 2 are waypoints with serials from 3. RoadPlan, updateRoutesData and the
	 * modify paths rely on this layout. Flag points stay out of it, in latlngList_path_pics, until
	 * saving.
	 */
	private List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
	/**
	 * Last serial handed out; setPoint increments it before building each new point, and edit mode
	 * seeds it with the largest stored serial.
	 */
	private int no;
	private Polyline polyline;
	private ArrayList<LatLonPoint> list = new ArrayList<LatLonPoint>();
	/**
	 * Book passed in the intent extra lusuBean, null when creating; handler case 103 replaces it
	 * with the newly saved book.
	 */
	private LuShuBean lusuBean;
	@ViewInject(R.id.btn_center_point)
	private Button btn_center_point;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_tj_item)
	private Button btn_tj_item;
	@ViewInject(R.id.btn_tjj_item)
	private Button btn_bj_item;
	@ViewInject(R.id.btn_play)
	private Button btn_play;
	@ViewInject(R.id.btn_delete_item)
	private Button btn_delete_item;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.et_search)
	private AutoCompleteTextView et_search;
	@ViewInject(R.id.iv_search)
	private ImageView iv_search;
	/**
	 * Marker last clicked; the popup, delete, modify and photo handlers all act on it.
	 */
	private Marker marker;
	/**
	 * Marker of the point most recently placed by setPoint, removed again if that point's route
	 * leg fails.
	 */
	private Marker marker2;
	private DataHelper db;
	private String CityCode="";
	/**
	 * Id of the book being built: uid, an underscore and the current milliseconds for a new or
	 * edited book, or the stored id in view modes.
	 */
	private String rid;
	@ViewInject(R.id.root)
	private RelativeLayout rl_all;
	private LatLng latlon;
	private LatLng latEnd;
	private ShareUtils shareUtil;
	private final static int PHOTO_EDIT_RESULT = 4;
	private final static int PHOTO_EDIT_RESULTCODE = 5;
	/**
	 * Role of the next point to place and, at the moment a marker is built, the icon it gets: 1
	 * start, 2 end, 3 and 4 waypoint, 5 flag, matching the type_ constants below. The share
	 * buttons reuse it to pick a share target.
	 */
	private int type = 1;
	/**
	 * Size of Routeinfos at the last plan; onDriveRouteSearched compares the leg counter num
	 * against it to find the final leg.
	 */
	private int dataSize;
	/**
	 * False only while addAllMarkerToMap runs, which lets initMarkOpt derive each icon from the
	 * stored point's serial.
	 */
	private boolean isFirst;
	private final int type_start = 1;
	private final int type_end = 2;
	private final int type_tuj = 3;
	private final int type_tuj2 = 4;
	private final int type_flag = 5;
	private final int delete = 6;
	private final static int TAKE_PICTURE = 9801;
	private final static int CROP_BIG_PICTURE = 9802;
	private static final int PHOTO_PICKED_WITH_DATA = 9803;
	private static final int PHOTO_PICKED_WITH_CORP = 9804;
	public static final String IMAGE_URI = "iamge_uri";
	public static final String ACTION_CROP_IMAGE = "ANDROID.INTENT.ACTION.PRIVIBEX.CROP";
	public static final String CROP_IMAGE_URI = "crop_image_uri";
	private boolean isFirstIn;
	private TopPopupWindow captrue_pop;
	private SharedPreferences shared;
	@ViewInject(R.id.ll_right)
	private LinearLayout ll_right;
	/**
	 * Flag point being given a photo or edited; set by the photo paths and replaced with the
	 * editor's result.
	 */
	private Routeinfo routeinfo;
	/**
	 * Point just appended by setPoint, kept so a failed drive search can roll it back; cleared
	 * when planning finishes.
	 */
	private Routeinfo routeinfoAdded;
	@ViewInject(R.id.rl_play)
	private RelativeLayout rl_play;
	@ViewInject(R.id.rl_search)
	private RelativeLayout rl_top_search;
	/**
	 * Whether this book's id is the one stored under the preference key rid, which play toggles.
	 */
	private boolean isUse;
	@ViewInject(R.id.tv_tip)
	private TextView tv_dis;
	private PopupWindow popupWindow;

	private ImageView iv_delete;
	private ImageView iv_modify;
	private ImageView iv_pic;
	private ImageView iv_insert_next;
	private ImageView iv_insert_last;
	@ViewInject(R.id.root)
	private RelativeLayout rl_root;
	/**
	 * Screen mode read from the intent: 0 create, 1 edit, 2 view a stored book, 3 view points
	 * passed in the intent.
	 */
	private int flag;
	private Uri imageUri;
	@ViewInject(R.id.v_fgc)
	private View v_fgc;
	@ViewInject(R.id.ll_share)
	private LinearLayout ll_share;
	@ViewInject(R.id.iv_share_weixin)
	private ImageView iv_weixin;
	@ViewInject(R.id.iv_share_pyq)
	private ImageView iv_pyq;
	@ViewInject(R.id.iv_share_weibo)
	private ImageView iv_weibo;
	@ViewInject(R.id.tv_cancle)
	private TextView tv_cancle;
	/**
	 * True once points or flags have changed; getShoot then takes a new screenshot and save stores
	 * a new book instead of only renaming.
	 */
	private boolean isNew;
	/**
	 * Set by the insert-after and insert-before popup buttons; setPoint then inserts the next
	 * selected point beside the waypoint in modifyNos instead of appending it.
	 */
	private boolean isNextFlag;
	private boolean isLastFlag;
	/**
	 * Position of every marker built by initMarkOpt; zoomAll and onMapLoaded fit the camera to
	 * them.
	 */
	private ArrayList<LatLng> list_mark = new ArrayList<LatLng>();
	/**
	 * Flag points with photos or descriptions, at most eight; joined to Routeinfos only when the
	 * book is saved.
	 */
	private ArrayList<Routeinfo> latlngList_path_pics = new ArrayList<Routeinfo>();
	/**
	 * Set when the last leg of a plan has returned; the final block of onDriveRouteSearched then
	 * zooms, shows the total and clears it.
	 */
	private boolean isEnd;
	/**
	 * Photo URLs of stored flags whose local file is missing; Loadimg downloads them.
	 */
	private List<String> listUrl = new ArrayList<String>();
	/**
	 * Leg counter of the running plan, reset to 1 by RoadPlan and advanced by each drive search
	 * result.
	 */
	private int num = 1;
	private String name = "";
	private GeocodeSearch geocoderSearch;
	/**
	 * Total driving distance in meters, summed over the legs of the current plan and shown divided
	 * by 1000 as KM.
	 */
	private float dis;
	/**
	 * Polylines of the current plan, one per leg; RoadPlan removes them before replanning and save
	 * samples their points.
	 */
	private List<Polyline> datas_pl = new ArrayList<Polyline>();
	private JieBangDialog jieBang;
	EditText et_name = null;
	/**
	 * Sampling step shared by both drawLine methods and save, each of which recomputes it before
	 * use.
	 */
	private int numb = 1;
	private RouteSearch routeSearch;
	private PoiSearch.Query query;
	private PoiSearch poiSearch;
	/**
	 * share_img, shareCode and shareUrl come from the stored book in view modes and feed shareTo.
	 */
	private String share_img = "";
	private String shareCode = "";
	private String shareUrl = "";
	private DriveRouteResult driveRouteResult;
	/**
	 * Area code stored with each point; every successful reverse geocode overwrites this default.
	 */
	private String adCode="4403";
	@SuppressLint("SimpleDateFormat")
	// 定义格式化对象
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String imgpath = "";
	/**
	 * Screenshot file of the current save, deleted when naming is cancelled for a changed book.
	 */
	private File ss;
	/**
	 * 1 while the center button places flags, 0 for route points; stored in each Routeinfo as
	 * temp2 and checked against the eight-flag limit.
	 */
	private int isFlag;
	/**
	 * 0 to add points, 1 to replace the start, 2 to replace the end with the next selected
	 * location.
	 */
	private int isModify;
	/**
	 * Serial of the waypoint whose insert button was pressed. Being static, it keeps its value
	 * across instances of this activity.
	 */
	private static String modifyNos = "0";
	/**
	 * Zoom level used for the location fix, search results and zoomAll's single-point case.
	 */
	private int level = 15;
	/**
	 * state and ridTemp hold the publish state and id of the original book, read in handler cases
	 * 103 and 109 before the book is replaced.
	 */
	private String state = "";
	private String ridTemp = "";
	/**
	 * Armed by a marker click in edit modes; the next map touch opens the marker popup at the
	 * touch point.
	 */
	private boolean isShow;
	private int pos;
	private String editTime = "";
	/**
	 * Forces the flag icon for the next marker built, then resets; set when the photo editor
	 * returns a flag.
	 */
	private boolean isEdit;
	private String route = "0";
	/**
	 * Screenshot file name, uid_time.jpg, saved into the book as its image.
	 */
	private String path;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissDialog();
			if (msg.what == 102) {
				// The waypoint was already removed from Routeinfos on a worker thread; its marker
				// and bounds entry go now, then the remaining points are replanned.
				int size = Routeinfos.size();
				list_mark.remove(marker.getPosition());
				marker.remove();
				Log.i("delete3", "abc>>"+size);
				showProgressDialog("路书规划中...");
				RoadPlan();
			} else if (msg.what == 103) {
				String routeinfo = (String) msg.obj;
				String orid="0";
				String ouid="0";
				// The old book's publish state and id must be read before lusuBean is replaced
				// below, because the keep-or-discard choice deletes that original. Its other
				// fields are carried into the new bean.
				if(lusuBean!=null){
					state=lusuBean.getIspublish();
					ridTemp=lusuBean.getRid();
					orid=lusuBean.getEditUser();
					ouid=lusuBean.getEditTime();
					editTime=lusuBean.getCollects();
				}
				if (TextUtils.isEmpty(routeinfo)) {
					MyTools.showToast(context, "数据无效");
				} else {
					// 路线本地保存
					String uid = MyTools.getUid(baseShared);
					String operation = "";
					String ispub = "1";
					String collect = "0";
					String templete = "0";
					String version = "0";
					lusuBean = new LuShuBean(rid, uid, operation, "", ispub,
							templete, collect, version, "0", editTime, "0",
							name, sdf.format(new Date()), path, "", "1",
							dis + "", route, routeinfo, "", "", orid, ouid, "0", "0",
							"0");
					// Flag points join Routeinfos only after the detail is saved, so
					// saveBookRoadLoc stores route points and flags together under rid.
					boolean flags = db.saveBookRoadDetail(lusuBean);
					if (latlngList_path_pics != null
							&& latlngList_path_pics.size() > 0) {
						Routeinfos.addAll(latlngList_path_pics);
					}
					db.saveBookRoadLoc(Routeinfos, rid);
					if (flags) {
						dismissDialog();
						// In edit mode rid is a fresh id and the original still exists, so the
						// dialog either keeps both books or deletes the original through delete.
						if (flag == 1) {
							ConfirmDialog dialog = new ConfirmDialog(
									context,
									"是否保留原有路书？\n点击保存，将会生成两份不同时间点的路书。",
									"不保存", "保存",
									new BaseConfirmDialog.OnActionClickListener() {
								
								@Override
								public void onActionRight(BaseConfirmDialog dialog) {
									MyTools.showToast(context, "路书创建成功！");
									finish();
								}
								
								@Override
								public void onActionLeft(BaseConfirmDialog dialog) {
									delete(state,ridTemp, Privibex_constant.uid);
								}
							});
							dialog.setCancelable(false);
							dialog.show();
						} else {
							MyTools.showToast(context, "路书创建成功！");
							finish();
						}
					}
				}
			} else if (msg.what == 104) {
				// Flag deletion changes no route point, so only the marker goes and no replan
				// runs.
				int size = Routeinfos.size();
				Log.i("delete4", "abc>>"+size);
				list_mark.remove(marker.getPosition());
				marker.remove();
			} else if (msg.what == 105) {
				// The start was the only point and the lists were already reset, so every recorded
				// marker position is dropped.
				list_mark.clear();
				marker.remove();
			} else if (msg.what == 6) {
				parseJsonData(msg.obj.toString());
			} else if (msg.what == 106) {
				// Compressed photo path from initPics; storeInSD attaches it to the clicked flag
				// and opens the editor.
				String obj = msg.obj.toString();
				storeInSD(obj, type);
			} else if (msg.what == 109) {
				//修改路书名字
				if(lusuBean!=null){
					state=lusuBean.getIspublish();
					ridTemp=lusuBean.getRid();
					// A published book is renamed on the server and doSuccessResult then renames
					// the local copy; an unpublished one is renamed locally only.
					if(state.equals("1")){
						String uid=MyTools.getUid(baseShared);
						RequestParams params = new RequestParams();
						params.addBodyParameter("name", name);
						params.addBodyParameter("uid", uid);
						params.addBodyParameter("id", ridTemp);
						httpSendPost("http://api.roadbook.example:800/app/modifyRoute.action", params);
					}else{
						db.updateBookRoadName(ridTemp, name);
						MyTools.showToast(context, "路书修改成功！");
						finish();
					}
				}
			} else if (msg.what == 110) {
				MyTools.showToast(context, "图片资源获取失败！请重试");
			}
		};
	};
	private String savePath;

	@SuppressLint("Recycle")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  setContentView(R.layout.a_add_new_book_layout);
		  context=this;
		  shared=getSharedPreferences("is_nologin", 0);
			db=new DataHelper(context);
			// Fills the annotated view fields, so it must run before any of them is touched below.
			ViewUtils.inject(this);
			MapsInitializer.sdcardDir= OffLineMapUtils.getSdCacheDir(this);
			mapView.onCreate(savedInstanceState);// 此方法必须重写
			shareUtil=new ShareUtils(context, mapView);
			
			captrue_pop=new TopPopupWindow(this,this,"1");
			// initPopWindow also attaches the search text watcher; initData must precede
			// setBaseData because it reads lusuBean and flag from the intent.
			initPopWindow();
			initData();
			setBaseData();
	}

	/**
	 * Configures the screen from lusuBean and flag. With no book, a new id is made and the
	 * first-run preference is written after 2 seconds. With a book, the stored distance is shown,
	 * then mode 1 reloads points for editing under a new id, mode 2 loads stored points for
	 * viewing and use, and mode 3 takes points from the intent.
	 */
	private void setBaseData() {
		if (lusuBean == null) {
			isFirstIn = shared.getBoolean("isFirstIn", false);
			rid = Privibex_constant.uid + "_" + System.currentTimeMillis();
			if (!isFirstIn) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						shared.edit().putBoolean("isFirstIn", true).commit();
					}
				}, 2000);
			}
		} else {
			rid = lusuBean.getRid();
			String dist = lusuBean.getTemp1();
			if(TextUtils.isEmpty(dist)){
				dist ="0";
			}
			// temp1 holds meters, empty counting as 0; a stored "15320" shows as 15.32 KM.
			dis = Float.parseFloat(dist);
			tv_dis.setText("线路总长:"
					+ PublicUtil.keepNumPoint((float) (dis / 1000), 2) + "KM");
			if (flag == 1) {
				// 编辑
				isFlag = 0;
				btn_center_point
						.setBackgroundResource(R.drawable.lushu_zbbatujingb);
				btn_tj_item.setBackgroundResource(R.drawable.lushu_bjgb);
				btn_tj_item.setEnabled(true);
				Routeinfos.clear();
				Routeinfos = db.getBookRoadLocById(rid);
				drawLines();
				// The edited book is saved under a new id; drawLines still reads the original
				// route through lusuBean.getRid().
				rid = Privibex_constant.uid + "_" + System.currentTimeMillis();
				no = 0;
				// no continues from the highest stored serial, so with serials 1, 2, 3 and 7 the
				// next point gets 8.
				for (Routeinfo r : Routeinfos) {
					no = Math.max(no, Integer.parseInt(r.getSerialNo()));
				}
				addMarkersToMap(Routeinfos);// 添加Marker点
				dataSize = Routeinfos.size();
				// Editing resumes in waypoint mode, since the start and end already exist.
				type = 4;
			} else if (flag == 2) {
				share_img = lusuBean.getPath();
				shareCode = lusuBean.getDownCode();
				shareUrl = lusuBean.getShareUrl();
				String rids = shared.getString("rid", "");
				// The play button shows its cancel image when this book is the one stored for use.
				if (rid.equals(rids)) {
					isUse = true;
					btn_play.setBackgroundResource(R.drawable.lushu_cancelb);
				} else {
					isUse = false;
				}
				tv_title.setText("路书路线");
				btn_right.setBackgroundResource(0);
				// Only published books offer sharing.
				if (lusuBean.getIspub().equals("1")) {
					btn_right.setEnabled(true);
					btn_right.setText("分享");
				} else {
					btn_right.setVisibility(View.GONE);
				}
				ll_right.setVisibility(View.GONE);
				rl_top_search.setVisibility(View.GONE);
				btn_center_point.setVisibility(View.GONE);
				rl_play.setVisibility(View.VISIBLE);
				btn_play.setOnClickListener(this);
				ButtonColorFilter.setButtonFocusChanged(btn_play);
				Routeinfos.clear();
				Routeinfos = db.getBookRoadLocById(rid);
				drawLines();
				addMarkersToMap(Routeinfos);
			} else if (flag == 3) {
				share_img = lusuBean.getPath();
				String rids = shared.getString("rid", "");
				if (rid.equals(rids)) {
					isUse = true;
					btn_play.setBackgroundResource(R.drawable.lushu_cancelb);
				} else {
					isUse = false;
				}
				tv_title.setText("路书路线");
				btn_right.setBackgroundResource(0);
				btn_right.setText("分享");

				ll_right.setVisibility(View.GONE);
				rl_top_search.setVisibility(View.GONE);
				btn_center_point.setVisibility(View.GONE);
				Routeinfos.clear();
				Routeinfos = (List<Routeinfo>) getIntent().getSerializableExtra(
						"routeinfos");
				drawLines();
				addMarkersToMap(Routeinfos);// 添加Marker点
			}
		}
	}

	/**
	 * Loads the stored route string on a worker thread and draws it, then fits the camera and
	 * closes the dialog on the main thread.
	 */
	private void drawLines() {
		showProgressDialog("数据加载中...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				String routeinfos = db.getBookRoadAllLoucsById(lusuBean.getRid(), MyTools.getUid(baseShared));
				if (!TextUtils.isEmpty(routeinfos)) {
					String[] routes = routeinfos.split(";");
					drawLine(routes);

				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						zoomAll();
						dismissDialog();
					}
				});
			}
		}).start();
	}

	/**
	 * imageUri is a file URI built from a dated directory and the current time. After reading the
	 * extras, the method wires the listeners and creates the map once.
	 */
	private void initData() {
		String url = "file:///" + PublicUtil.getCurrrenDateDir("gjPics")
				+ System.currentTimeMillis() + ".jpg";
		imageUri = Uri.parse(url);
		lusuBean = (LuShuBean) getIntent().getSerializableExtra("lusuBean");
		flag = getIntent().getIntExtra("flag", 0);
		ActivityTaskManager.getInstance().putActivity("AddNewRoadBookActivity", this);
		btn_right.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("路书制作");
		btn_right.setBackgroundResource(0);
		btn_right.setText("保存");
		btn_back.setOnClickListener(this);
		btn_tj_item.setOnClickListener(this);
		btn_bj_item.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		btn_center_point.setOnClickListener(this);
		btn_delete_item.setOnClickListener(this);
		iv_weixin.setOnClickListener(this);
		iv_pyq.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btn_tj_item);
		ButtonColorFilter.setButtonFocusChanged(btn_delete_item);
		ButtonColorFilter.setButtonFocusChanged(btn_bj_item);
		ButtonColorFilter.setButtonFocusChanged(btn_center_point);
		// setUpMap reads flag, so flag has to be read from the intent before this.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void initLocation() {
		locationManager = LocationManagerProxy.getInstance(context);
		locationManager.setGpsEnable(false);
		// 网络定位，每隔3000ms或移动10米发起一次定位请求
		locationManager.requestLocationUpdates(
				"lbs", 3000, 10, this);
	}

	/**
	 * Only mode 0 requests a location fix; the other modes center on stored points.
	 */
	private void setUpMap() {
		if (flag == 0) {
			initLocation();
		}
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapTouchListener(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
	}

	/**
	 * Handles the top bar, the bottom buttons, the share panel and the capture popup items:
	 * ll_save opens the camera, ll_delete the album, and ll_desc a description without a photo.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_center_point:
			selectPoint();
			break;
		case R.id.iv_search:
			String name = et_search.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				MyTools.showToast(context, "请输入查询地址");
			} else {
				doSearchQuery(name);
			}
			PublicUtil.hidenSoftInput(this);
			break;
		case R.id.btn_tj_item:
			// Types 1 and 2 mean the start or the end is still missing.
			if (type != 1 && type != 2) {
				isModify = 0;
				type = 4;
				isFlag = 0;
				btn_center_point
						.setBackgroundResource(R.drawable.lushu_zbbatujingb);
			} else {
				MyTools.showToast(context, "请先设置起点和终点");
			}
			break;
		case R.id.btn_tjj_item:
			isLastFlag = false;
			isNextFlag = false;
			if (type != 1 && type != 2) {

				// At eight flags the mode falls back to waypoints instead of entering flag mode.
				if (latlngList_path_pics.size() >= 8) {
					MyTools.showToast(context, "亲，至多可添加8个记录点");
					type = 4;
					isFlag = 0;
					btn_center_point
							.setBackgroundResource(R.drawable.lushu_zbbatujingb);
				} else {
					type = 5;
					isFlag = 1;
					btn_center_point
							.setBackgroundResource(R.drawable.lushu_zdbbiaojib);
				}
			} else {
				MyTools.showToast(context, "请先设置起点和终点");
			}
			break;
		case R.id.btn_delete_item:
			isLastFlag = false;
			isNextFlag = false;
			deleteAll();
			break;
		case R.id.btn_play:
			play();
			break;
		case R.id.ll_save:
			if (captrue_pop != null) {
				captrue_pop.dismiss();
			}
			takePicFromCamera();
			break;
		case R.id.ll_delete:
			if (captrue_pop != null) {
				captrue_pop.dismiss();
			}
			takePhoto();
			break;
		case R.id.ll_cancle:
			if (captrue_pop != null) {
				captrue_pop.dismiss();
			}
			break;
		case R.id.ll_desc:
			if (captrue_pop != null) {
				captrue_pop.dismiss();
			}
			isNew = true;
			// Path "1" is what initMarkOpt writes for a point without an image, so the editor
			// opens with no photo.
			storeInSD("1", type);
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_share_weixin:
			// type doubles as the share target here: 2 and 3 go through share_to_weixin with
			// different platform names and 1 through share_to_sina.
			type=2;
			System.gc();
			shareTo();
			outDialogButtom(ll_share);
			break;
		case R.id.iv_share_pyq:
			type=3;
			System.gc();
			shareTo();
			outDialogButtom(ll_share);
			break;
		case R.id.iv_share_weibo:
			type=1;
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
	/**
	 * Does nothing without a screenshot name. The text gets the share URL with the code appended,
	 * then the code, each only when present.
	 */
	private void shareTo() {
		if (!TextUtils.isEmpty(share_img)) {
			String shareContnet = "骑行宝路书分享";
			if (!TextUtils.isEmpty(shareUrl)) {
				shareContnet += ",分享链接:" + shareUrl + shareCode;
			}
			if (!TextUtils.isEmpty(shareCode)) {
				shareContnet += ",分享码:" + shareCode;
			}
			if (type == 1) {
				shareUtil.share_to_sina(null,"我的路书", shareContnet, Privibex_constant.mapShoot+share_img);
			} else if (type == 2) {
				shareUtil.share_to_weixin("Wechat", rl_all,"我的路书", shareContnet, 1, Privibex_constant.mapShoot+share_img);
			} else
				shareUtil.share_to_weixin("WechatMoments", rl_all, "我的路书",shareContnet, 1,Privibex_constant.mapShoot+share_img);
		}
	}

	public void intoDialogButtom(View view) {

		v_fgc.setVisibility(View.VISIBLE);
		Animation animation1 = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		view.setAnimation(animation1);
		view.setVisibility(View.VISIBLE);
	}

	public void outDialogButtom(View view) {
		v_fgc.setVisibility(View.GONE);
		Animation animation2 = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
		view.setAnimation(animation2);
		view.setVisibility(View.GONE);
	}

	/**
	 * 开始使用路书跑
	 */
	private void play() {
		SharedPreferences.Editor eidt = shared.edit();
		if (isUse) {
			isUse = false;
			eidt.putString("rid", "");
			MyTools.showToast(context, "操作成功！");
			btn_play.setBackgroundResource(R.drawable.lushu_palyb);
		} else {
			eidt.putString("rid", rid);
			btn_play.setBackgroundResource(R.drawable.lushu_cancelb);
			MyTools.showToast(context,
					"路书设置成功！在下次\n骑行时是会使用该路书");
			isUse = true;
		}
		eidt.commit();
		finish();
	}

	private void takePhoto() {
		Intent intent = new Intent(context, AlbumListActvity.class);
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	private void takePicFromCamera() {
		Intent startCustomCameraIntent = new Intent(this, CameraActivity.class);
		startActivityForResult(startCustomCameraIntent, TAKE_PICTURE);
	}

	/**
	 * After confirmation, clears the map and every point list and returns to start placement with
	 * zero distance.
	 */
	private void deleteAll() {
		ConfirmDialog dialog = new ConfirmDialog(context,
				"清除所有点？\n\n清楚路书节点不可恢复,请慎重。", "取消", "清除",
				new BaseConfirmDialog.OnActionClickListener() {

					@Override
					public void onActionRight(BaseConfirmDialog dialog) {
						dialog.dismiss();
						aMap.clear();
						list_mark.clear();
						if (list != null) {
							list.clear();
						}
						if (datas_pl != null) {
							datas_pl.clear();
						}
						if (Routeinfos != null) {
							Routeinfos.clear();
						}
						if (latlngList_path_pics != null) {
							latlngList_path_pics.clear();
						}
						no = 0;
						type = type_start;
						isFlag = 0;
						btn_center_point
								.setBackgroundResource(R.drawable.lushu_zabqidianb);
						dis = 0;
						tv_dis.setText("线路总长: 0KM");
					}

					@Override
					public void onActionLeft(BaseConfirmDialog dialog) {
						dialog.dismiss();

					}
				});
		dialog.show();
	}

	/**
	 * 手动选点(先获取经纬度)
	 */
	private void selectPoint() {

		if (isFlag == 1 && latlngList_path_pics.size() >= 8) {
			btn_bj_item.performClick();
		} else {
			isNew = true;
			if (list != null) {
				list.clear();
			}
			latlon = aMap.getCameraPosition().target;
			aMap.getCameraPosition();
			if (latlon == null) {
				MyTools.showToast(context, "选点失败，请重试...");
			} else {
				latr = latlon.latitude;
				lon = latlon.longitude;
				getAddress(new LatLonPoint(latr, lon));
			}
		}
	}

	/**
	 * 设置点的属性
	 */
	private void setPoint() {
		if (isModify == 0) {
			if (isFlag == 1 && latlngList_path_pics.size() >= 8) {
				btn_bj_item.performClick();
				return;
			}
			// type advances before the marker is built, so initMarkOpt sees 2 after a start (start
			// icon), 3 after an end (end icon) and 4 after a waypoint.
			no++;
			if (type == type_start) {
				btn_center_point
						.setBackgroundResource(R.drawable.lushu_zcbzhongdianb);
				type = type_end;
			} else if (type == type_end) {
				type = type_tuj;
				btn_center_point
						.setBackgroundResource(R.drawable.lushu_zbbatujingb);
				btn_tj_item.setEnabled(true);
			} else if (type == type_tuj) {
				type = 4;
			} else if (type == type_tuj2) {
				isFlag = 0;
			}
		} else {
			// 修改
			isFlag = 0;
			// Type 1 or 3 selects the start or end icon for the replacement marker.
			if (isModify == 1) {
				type = 1;
			} else
				type = 3;
		}
		String time = sdf.format(new Date());
		Routeinfo routinfo = new Routeinfo(rid, time, imgpath, "",
				latr + "", lon + "", position, no + "", "", isFlag + "", adCode);
		// Replacements keep serial 1 or 2 instead of taking a new number from no.
		if (isModify == 1) {
			routinfo = new Routeinfo(rid, time, imgpath, "", latr + "", lon
					+ "", position, "1", "", isFlag + "", adCode);
		} else if (isModify == 2) {
			routinfo = new Routeinfo(rid, time, imgpath, "", latr + "", lon
					+ "", position, "2", "", isFlag + "", adCode);
		} else if(isNextFlag||isLastFlag){
			if(TextUtils.isEmpty(modifyNos)||modifyNos.equals("0")){
				return;
			}
			// Insert-next takes the clicked serial plus one. Insert-before takes the clicked
			// serial itself, or 3 when the clicked point is the first waypoint. With waypoints
			// 3,4,5, inserting after 4 gives nowNos 5: the old 5 becomes 6, pos is its index, and
			// the new point becomes 5. Inserting after a waypoint whose next serial is missing, such
			// as the last one, matches nothing, so the point goes right after the clicked one.
			int nowNos=Integer.parseInt(modifyNos);
			if(nowNos>3){
				if(isNextFlag){
					nowNos++;
				}
			}else{
				if(isNextFlag){
					nowNos++;
				}else{
					nowNos=3;
				}
			}
			pos = updateRoutesData(nowNos);
			if (pos == 0 && isNextFlag) {
				for (int i = 2; i < Routeinfos.size(); i++) {
					if (Routeinfos.get(i).getSerialNo().equals(modifyNos)) {
						pos = i + 1;
						break;
					}
				}
			}
			routinfo = new Routeinfo(rid, time, imgpath, "", latr + "", lon
					+ "", position, nowNos + "", "", isFlag + "", adCode);
			if (pos != 0) {
				Routeinfos.add(pos, routinfo);
			} else
				Routeinfos.add(routinfo);
			// After an insertion the serials have shifted, so every marker is rebuilt from both
			// lists; clearing the map also removes the drawn legs, which RoadPlan redraws.
			aMap.clear();
			list_mark.clear();
			addAllMarkerToMap(Routeinfos);
			addAllMarkerToMap(latlngList_path_pics);
			type=4;
		}
		// Insertions already drew their marker in the rebuild above.
		if (!isNextFlag && !isLastFlag) {
			addMarkersToMap(routinfo);// 添加Marker点
		}
		// The camera is nudged from the new point by a fixed offset that depends on the type now
		// set.
		if(type==type_end){
			aMap.moveCamera(CameraUpdateFactory
					.changeLatLng(new LatLng((latr - 0.0033), lon)));
		}else 
			if(type==type_tuj){
				aMap.moveCamera(CameraUpdateFactory
				.changeLatLng(new LatLng((latr + 0.0033), lon)));
			}else{
				aMap.moveCamera(CameraUpdateFactory
						.changeLatLng(new LatLng((latr), lon + 0.0022)));
			}
		if(type==type_flag){
			latlngList_path_pics.add(routinfo);
		}
		if (type != type_flag) {
			if (isModify == 1) {
				Routeinfos.remove(0);
				Routeinfos.add(0, routinfo);
			} else if (isModify == 2) {
				Routeinfos.remove(1);
				Routeinfos.add(1, routinfo);
			} else {
				if (!isNextFlag&&!isLastFlag) {
					Routeinfos.add(routinfo);
				}
			}
			// Only added points can be rolled back after a failed leg; a replacement leaves
			// nothing to undo.
			routeinfoAdded = isModify == 0 ? routinfo : null;
			RoadPlan();// 路线规划
			isNextFlag=false;
			isLastFlag=false;
			// A replacement is one-shot: the old marker goes and placement returns to waypoints.
			if (isModify != 0) {
				marker.remove();
				type = 4;
				isFlag = 0;
				isModify = 0;
				btn_center_point
						.setBackgroundResource(R.drawable.lushu_zbbatujingb);
			}
		}
	}

	/**
	 * Shifts waypoint serials up by one to open a gap at modifyPos, skipping indexes 0 and 1, and
	 * returns the index whose old serial was modifyPos, or 0 when none matched, which setPoint
	 * treats as no position.
	 */
	private int updateRoutesData(int modifyPos) {
		int pos = 0;
		int size = Routeinfos.size();
		for (int i = 2; i < size; i++) {
			Routeinfo route = Routeinfos.get(i);
			int nos = Integer.parseInt(route.getSerialNo());
			if (nos >= modifyPos) {
				route.setSerialNo(((nos+1) + ""));
			}
			if (nos == modifyPos) {
				pos = i;
			}
		}
		return pos;
	}

	/**
	 * 路线规划
	 */
	private void RoadPlan() {
		dis = 0;
		num = 1;
		if (list != null) {
			list.clear();
		}
		if (datas_pl != null) {
			int pl_lenth = datas_pl.size();
			if(pl_lenth>0){
				for (int i = 0; i < pl_lenth; i++) {
					datas_pl.get(i).remove();
				}
				// save reads datas_pl on a worker thread under the same lock.
				synchronized (datas_pl) {
					datas_pl.clear();
				}
			}
		}
		dataSize = Routeinfos.size();
		if (Routeinfos == null || dataSize < 2) {
			dismissDialog();
		} else {
			// Closes the progress dialog after 30 seconds if the legs never finish; the final leg
			// clears pending handler callbacks, which drops this timer.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					dismissDialog();
				}
			}, 30000);
			Routeinfo startRout = Routeinfos.get(0);
			Routeinfo endRout = Routeinfos.get(1);
			LatLonPoint startPoint = new LatLonPoint(
					Double.parseDouble(startRout.getLatitude()),
					Double.parseDouble(startRout.getLongitude()));
			LatLonPoint endPoint = new LatLonPoint(
					Double.parseDouble(endRout.getLatitude()),
					Double.parseDouble(endRout.getLongitude()));
			if (dataSize == 2) {
				// 计算路线
				isEnd = true;
				searchRouteResult(startPoint, endPoint);
			} else {
				Routeinfo rout = Routeinfos.get(2);
				LatLonPoint Point = new LatLonPoint(
						Double.parseDouble(rout.getLatitude()),
						Double.parseDouble(rout.getLongitude()));
				// PointOne now holds the start of the next leg for onDriveRouteSearched.
				PointOne = startPoint;
				Pointtwo = Point;
				searchRouteResult(PointOne, Pointtwo);
				PointOne = Point;
			}
		}
	}

	/**
	 * Start of the next leg; RoadPlan and onDriveRouteSearched move it forward each time a search
	 * is issued.
	 */
	private LatLonPoint PointOne;
	private LatLonPoint Pointtwo;

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
				fromAndTo, walkMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路

		routeSearch.calculateDriveRouteAsyn(query);

	}

	/**
	 * Adds markers for stored points and splits flags, those with temp2 "1", into
	 * latlngList_path_pics. Flags with a web photo path but no local file are queued for download,
	 * relative paths getting the server base prefix. In mode 2 only the start, end and flags get
	 * markers.
	 */
	private void addMarkersToMap(List<Routeinfo> list) {
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Routeinfo detail = list.get(i);
				String is_flag=detail.getTemp2();
				if (is_flag.equals("1")) {
					String pathWeb=detail.getImgpathweb();
					String locPath=detail.getImgpath();
					latlngList_path_pics.add(detail);
					if(!TextUtils.isEmpty(pathWeb)){
						if(!new File(locPath).exists()){
							if(!pathWeb.contains("http:") && !pathWeb.contains("https:")){
								listUrl.add("http://api.roadbook.example:800/"+pathWeb);
							}else{
								listUrl.add(pathWeb);
							}
						}
					}
				}
				if(flag==2){
					String no=detail.getSerialNo();
					if(is_flag.equals("1")||no.equals("1")||no.equals("2")){
						aMap.addMarker(initMarkOpt(detail));
					}
				}else{
					aMap.addMarker(initMarkOpt(detail));
				}
			}
			// The callers pass Routeinfos, so flags leave it after the indexed loop rather than
			// during it, and it ends up holding route points only.
			Routeinfos.removeAll(latlngList_path_pics);
		}
		isFirst = true;
		Loadimg();
	}
	
	/**
	 * Downloads the queued flag photos into the road book cache only for a stored book; the dialog
	 * closes on finish or failure.
	 */
	private void Loadimg(){
		if(lusuBean!=null){
			if(listUrl.size()>0){
				showProgressDialog("数据加载中...");
				DownloadService loadImg = new DownloadService(Privibex_constant.cacheDir_lusu,
						listUrl, new DownloadService.DownloadStateListener() {

					@Override
					public void onFinish() {
						dismissDialog();
					}

					@Override
					public void onFailed() {
						dismissDialog();
					}
				});
				loadImg.startDownload();
			}
		}
	}

	/**
	 * Adds one marker, keeps it in marker2 for rollback, and refits the camera.
	 */
	private void addMarkersToMap(Routeinfo detail) {
		marker2 = aMap.addMarker(initMarkOpt(detail));
		zoomAll();
	}

	/**
	 * Rebuilds markers after an insertion; clearing isFirst makes initMarkOpt take each icon from
	 * the point's serial or flag rather than from the current type.
	 */
	private void addAllMarkerToMap(List<Routeinfo> routeinfos) {
		isFirst = false;
		if (routeinfos != null) {
			int len = routeinfos.size();
			for (int i = 0; i < len; i++) {
				Routeinfo detail = routeinfos.get(i);
				aMap.addMarker(initMarkOpt(detail));
			}
		}
		isFirst = true;
	}

	/**
	 * Builds marker options and records the position in list_mark. The title carries the data that
	 * showPop splits or render shows, and the snippet carries the serial or, in view modes, the
	 * point kind.
	 */
	private MarkerOptions initMarkOpt(Routeinfo detail) {
		LatLng latlng = new LatLng(Double.parseDouble(detail.getLatitude()),
				Double.parseDouble(detail.getLongitude()));
		list_mark.add(latlng);
		String isFlag = detail.getTemp2();
		String no = detail.getSerialNo();
		if (isNextFlag||isLastFlag||flag==2||flag==1||flag==3) {
			// When markers are rebuilt from stored points, type is derived from each point's
			// serial or flag. This keeps the icon choice below consistent: "1" gives the start
			// icon, "2" the end icon, a flag the flag icon, and anything else a waypoint.
			if (!isFirst) {
				if (no.equals("1")) {
					type = 1;
				} else if (no.equals("2")) {
					type = 3;
				} else if (!TextUtils.isEmpty(isFlag)&&!isFlag.equals("0")) {
					type = 5;
				} else {
					type = 4;
				}
			}
		}
		// An empty image path becomes "1" so the title's second field is never empty; showPop
		// reads it as data[1] and the photo button treats "1" as no photo.
		String path = detail.getImgpath();
		if(TextUtils.isEmpty(path)){
			path="1";
		}
		String data = no + "," + path+"," + isFlag;
		// In view modes a flag's title becomes time, image, flag, description and location with
		// snippet "1", which onMarkerClick sends to the image screen; other points show their
		// location with snippet "2".
		if (flag == 2||flag==3) {
			String loc = detail.getPosition();
			if (isFlag.equals("1")) {
				String time = detail.getDate();
				String imgPath = detail.getImgpath();
				if(TextUtils.isEmpty(imgPath)){
					imgPath="1";
				}
				if(TextUtils.isEmpty(loc)){
					loc="null";
				}
				String desc=detail.getTemp1();
				if(TextUtils.isEmpty(desc)){
					desc="null";
				}
				data = time + "," + imgPath+"," + isFlag+ "," + desc+ "," + loc;
				no = "1";
			} else {
				data = loc;
				no = "2";
			}
		}
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latlng);
		markerOption.title(data).snippet(no);
		int res = R.drawable.lushu_zaqidianb;
		// Type 2 and 1 keep the default start icon.
		if (!isEdit) {
			if (type == type_tuj) {
				res = R.drawable.lushu_zczhongdianb;
			}else if(type==type_tuj2){
				res = R.drawable.lushu_zbatujingb;
			}else if(type==type_flag){
				res = R.drawable.lushu_zdbiaojib;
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
	 * Creates the 120 dp marker action popup once; showPop installs the per-marker click handlers
	 * each time it opens.
	 */
	private void initPopWindow() {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.lushu_pop_icon, null);
		popupWindow = new PopupWindow(popView, PublicUtil.dip2px(context, 120),
				PublicUtil.dip2px(context, 120));
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.AnimEnterExit5);
		iv_delete = (ImageView) popView.findViewById(R.id.iv_delete);
		iv_modify = (ImageView) popView.findViewById(R.id.iv_modify);
		iv_pic = (ImageView) popView.findViewById(R.id.iv_pic);
		iv_insert_next = (ImageView) popView.findViewById(R.id.iv_insert_next);
		iv_insert_last = (ImageView) popView.findViewById(R.id.iv_insert_last);
		iv_pic.setOnClickListener(this);
		et_search.addTextChangedListener(this);
	}
	private int x, y;

	/**
	 * Splits the marker title into serial, path and flag fields and shows the actions allowed: the
	 * start and end can only be moved, flags can be deleted or given a photo, and waypoints can be
	 * deleted or have a point inserted before or after. The handlers capture this marker's fields.
	 */
	public void showPop(View parent, int x, int y, Marker marker) {
		if (marker != null) {
			String[] data = marker.getTitle().split(",");
			final String nos = data[0];
			final String path=data[1];
			final String isFlags=data[2];
			if (nos.equals("1") || nos.equals("2")) {
				iv_delete.setVisibility(View.INVISIBLE);
				iv_pic.setVisibility(View.INVISIBLE);
				iv_modify.setVisibility(View.VISIBLE);
				iv_insert_last.setVisibility(View.GONE);
				iv_insert_next.setVisibility(View.GONE);
			} else {
				iv_modify.setVisibility(View.INVISIBLE);
				if (!TextUtils.isEmpty(isFlags)&&!isFlags.equals("0")) {
					iv_insert_last.setVisibility(View.GONE);
					iv_insert_next.setVisibility(View.GONE);
					iv_delete.setVisibility(View.VISIBLE);
					iv_pic.setVisibility(View.VISIBLE);
				} else {
					iv_insert_last.setVisibility(View.VISIBLE);
					iv_insert_next.setVisibility(View.VISIBLE);
					iv_delete.setVisibility(View.VISIBLE);
					iv_pic.setVisibility(View.INVISIBLE);
				}
			}
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					isNew=true;
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// Deletion searches the lists off the main thread and reports back through
					// handler code 104 for a flag or 102 for a waypoint.
					new Thread(new Runnable() {

						@Override
						public void run() {
							if(!TextUtils.isEmpty(isFlags)&&!isFlags.equals("0")){
								int size=latlngList_path_pics.size();
								for(int i=0;i<size;i++){
									Routeinfo routeinfo = latlngList_path_pics.get(i);
									String seNO = routeinfo.getSerialNo();
									if (seNO.equals(nos)) {
										latlngList_path_pics.remove(routeinfo);
										break;
									}
								}
								handler.sendEmptyMessage(104);
								return;
							}
							for (int i = 0; i < dataSize; i++) {
								Routeinfo routeinfo = Routeinfos.get(i);
								Log.i("delete1", "abc>>"+dataSize);
								String seNO = routeinfo.getSerialNo();
								if (seNO.equals(nos)) {
									Routeinfos.remove(routeinfo);
									dataSize=Routeinfos.size();
									Log.i("delete2", "abc>>"+dataSize);
									break;
								}
							}
							handler.sendEmptyMessage(102);
						}
					}).start();
				}
			});
			iv_modify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					if (nos.equals("1")) {
						btn_center_point
								.setBackgroundResource(R.drawable.lushu_zabqidianb);
						// With more than one point placed, the next selected point replaces the
						// start; with only the start, everything is reset.
						if(dataSize>1){
							isModify=1;
						}else{
							if (list != null) {
								list.clear();
							}
							if (Routeinfos != null) {
								Routeinfos.clear();
							}
							if (latlngList_path_pics != null) {
								latlngList_path_pics.clear();
							}
							no = 0;
							type = type_start;
							isFlag = 0;
							handler.sendEmptyMessage(105);
						}
					} else {
						btn_center_point
								.setBackgroundResource(R.drawable.lushu_zcbzhongdianb);
						isModify = 2;
					}
				}
			});
			iv_pic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// A real photo path opens the editor directly; otherwise the capture popup
					// offers camera, album or description.
					if (!TextUtils.isEmpty(path)&&!path.equals("1")&&!path.endsWith("1")) {
						for (int i = 0; i < latlngList_path_pics.size(); i++) {
							Routeinfo routeinfot = latlngList_path_pics.get(i);
							String seNO = routeinfot.getSerialNo();
							if (seNO.equals(nos)) {
								routeinfo=routeinfot;
								break;
							}
						}
						if (routeinfo != null) {
							Intent intent = new Intent(context, BookRoadPicEditActivity.class);
							intent.putExtra("routeinfo", routeinfo);
							startActivityForResult(intent, PHOTO_EDIT_RESULT);
						}
						return;
					}
					if (captrue_pop != null) {
						captrue_pop.showAsDropDown(btn_right);
					}
				}
			});
			iv_insert_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The next selectPoint inserts beside this waypoint in waypoint mode.
					modifyNos = nos;
					isNextFlag=true;
					isLastFlag=false;
					type = type_tuj2;
					isFlag = 0;
					btn_center_point
							.setBackgroundResource(R.drawable.lushu_zbbatujingb);
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			});
			iv_insert_last.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					modifyNos = nos;
					isLastFlag=true;
					isNextFlag=false;
					type = type_tuj2;
					isFlag = 0;
					btn_center_point
					.setBackgroundResource(R.drawable.lushu_zbbatujingb);
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					
				}
			});
			
		}
		// The popup is offset 60 dp left and 70 dp down from the touch point.
		x = x - PublicUtil.dip2px(context, 60);
		y = y + PublicUtil.dip2px(context, 70);
		popupWindow.showAtLocation(rl_root, 0, x, y);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.isShowing();
	}

	/**
	 * Asks for a book name of up to 12 characters. If points changed, the drawn legs are sampled
	 * into a route string on a worker thread and handed to case 103; otherwise only the name
	 * changes, through case 109. An empty name or cancelling deletes the screenshot of a changed
	 * book.
	 */
	private void save() {
		dismissDialog();
		jieBang = new JieBangDialog(context, "提示", "取消", "确定",
				new BaseConfirmDialog.OnActionClickListener() {

					@Override
					public void onActionRight(BaseConfirmDialog dialog) {
						name = et_name.getText().toString().trim();
						if (TextUtils.isEmpty(name)) {
							MyTools.showToast(context, "路书名称不能为空！");
							if (isNew) {
								deleteFiles(ss.getAbsolutePath());
							}
						} else {
							dialog.dismiss();
							PublicUtil.hidenSoftInput(AddNewRoadBookActivity.this);
							if (isNew) {
								showProgressDialog("数据加载中...");
								new Thread(new Runnable() {

									@Override
									public void run() {
										String routeinfo = "";
										StringBuffer sb = new StringBuffer(routeinfo);
										if (datas_pl != null ) {
											List<LatLng> datas = new ArrayList<LatLng>();
											synchronized (datas_pl) {
											int lenth = datas_pl.size();
											for (int j = 0; j < lenth; j++) {
												List<LatLng> data = datas_pl.get(j).getPoints();
												datas.addAll(data);
											}
											}
											
											int size=datas.size();
											Log.i("dddd", "size++"+size);
											// At most about 1000 points are kept: 2500 drawn
											// points give a step of 2 and 1250 entries, each
											// written as lat,lon;.
											numb = Math.abs(size / 1000);
											 Log.i("numb>>>>>", "numb"+numb);
											if (numb < 1) {
												numb = 1;
											}
											for(int i=0;i<size;i=i+numb){
												 LatLng  latlon = datas.get(i);
												 if(!TextUtils.isEmpty(latlon.latitude+"")&&
														 !TextUtils.isEmpty(latlon.longitude+"")){
													 sb.append(latlon.latitude+",") .append(latlon.longitude + ";");
												 }
											 }
											routeinfo = sb.toString().trim();
										}
										Message msg = handler.obtainMessage();
										msg.what = 103;
										msg.obj = routeinfo;
										handler.sendMessage(msg);
									}
								}).start();
							} else {
								Message msg = handler.obtainMessage();
								msg.what = 109;
								handler.sendMessage(msg);
							}
						}
					}
					@Override
					public void onActionLeft(BaseConfirmDialog dialog) {
						dialog.dismiss();
						if (isNew) {
							deleteFiles(ss.getAbsolutePath());
						}
					}

				});
		jieBang.setCanceledOnTouchOutside(false);
		jieBang.show();
		jieBang.getContent().setText("请为当前路书设置名称");
		jieBang.getContent().setTextColor(Color.parseColor("#ffb2b2b2"));
		// The dialog's password field is reused as a plain text name field.
		et_name = jieBang.getPassWordEdit();
		et_name.setInputType(InputType.TYPE_CLASS_TEXT);
		 et_name.setFilters(new InputFilter[] {
		 new InputFilter.LengthFilter(12) });
		et_name.setHint("标题(12字以内)...");
	}
	private void deleteFiles(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	@Override
	protected void onResume() {
		MyTools.dismissDialog();
		super.onResume();
		// The map view must receive the activity's lifecycle calls to render and release
		// correctly.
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
		mapView.onSaveInstanceState(outState);// 此方法必须重写

	}

	/**
	 * Stops location updates, drops pending handler messages so delayed runnables do not touch a
	 * destroyed activity, then destroys the map view.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		deactivate();
		handler.removeCallbacksAndMessages(null);
		if (mapView != null) {
			mapView.onDestroy();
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
	 * getInfoContents and getInfoWindow build the same view; a marker without a title gets none.
	 */
	@Override
	public View getInfoContents(Marker marker) {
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

	/**
	 * In view modes shows the title unless the snippet marks a flag or is empty, since flags open
	 * an image screen instead; edit modes never show text.
	 */
	public void render(Marker marker, View view) {
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (flag == 2||flag==3) {
			String title = marker.getTitle();
			String snippet = marker.getSnippet();
			if(TextUtils.isEmpty(snippet)||snippet.equals("1")){
				titleUi.setVisibility(View.GONE);
			}else{
				titleUi.setText(title);
			}
		} else {
			titleUi.setVisibility(View.GONE);
		}
	}


	@Override
	protected void doSuccessResult(String result) {
		db.updateBookRoadName(ridTemp, name);
		MyTools.showToast(context, "路书修改成功！");
		finish();
	}
	/**
	 * Reads the server delete reply from case 6: code 0 reports success, -1, 1 and 2 ask the user
	 * to delete from the list, and others show the logout message. The screen closes in every
	 * case, bad JSON included.
	 */
	protected void parseJsonData(String string) {
		try {
			JSONObject jsonObject = new JSONObject(string);
			int code=jsonObject.getInt("code");
			if (code == 0) {
				MyTools.showToast(context, "路书保存成功!");
			}else{
				switch (code) {
				case -1:
				case 1:
				case 2:
					MyTools.showToast(context, "原有路书删除失败,请到列表删除。");
					break;
				default:
					MyTools.showToast(context, context.getString(R.string.logout));
					break;
				}
			}
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			MyTools.showToast(context, "原有路书删除失败,请到列表删除。");
			finish();
		}
	}
	/**
	 * Removes the original book after an edit when the user chose not to keep it. Unpublished
	 * books are deleted locally; published ones are deleted on the server first, and locally only
	 * when the reply code is 0 or 801. If the deleted book was selected for use, the selection is
	 * cleared.
	 */
	private void delete(String state, final String rid, final String uid) {
		if(state.equals("0")){
			new DataHelper(context).delBookRoadByid(rid,
					uid);
			new DataHelper(context).delBookRoadLocByid(rid);
			String ridT = shared.getString("rid", "");
			if (ridT.equals(rid)) {
				shared.edit().putString("rid", "").commit();
			}
			MyTools.showToast(context, "路书创建成功！");
			finish();
		}else if(state.equals("1")){
			//删除服务器上的路书
			if (!NetworkUtils.isNetworkAvailable(context)) {
				MyTools.showToast(context, context.getString(R.string.net_tip));
			} else {
				showProgressDialog("正在删除路书,请稍后...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> map = new HashMap<String, String>();
						MyTools.addCommonParams(map);
						map.put("id", rid);
						String result = HttpClientUtils.getDoPostURL("http://api.roadbook.example:800/app/deleteRoute.action",
								map, "UTF-8", true);
						Message message = new Message();
						message.obj = result;
						try {
							final JSONObject jsonObject = new JSONObject(result);
							final int code = jsonObject.getInt("code");
							if (code == 0||code==801) {
								new DataHelper(context).delBookRoadByid(rid,
										uid);
								new DataHelper(context).delBookRoadLocByid(rid);
								String ridT = shared.getString("rid", "");
								if (ridT.equals(rid)) {
									shared.edit().putString("rid", "").commit();
								}
							}	
						} catch (JSONException e) {
						}
						message.what = 6;
						handler.sendMessage(message);
					}
				}).start();
				
			}
		}
	}
	/**
	 * Save or share action. View modes open the share panel; editing needs a start and an end; a
	 * changed book gets a map screenshot whose callback continues with save, and an unchanged one
	 * goes straight to naming.
	 */
	public void getShoot(View v) {
		if(flag==2||flag==3){
			intoDialogButtom(ll_share);
		}else if(type==1||type==2){
			MyTools.showToast(context, "请先创建路书");
		}else{
			if(!isNew){
				save();
			}else{
				aMap.getMapScreenShot(this);
				// After 10 seconds the camera recenters on the last point and the dialog closes,
				// whatever the screenshot did.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(latr, lon)));
						dismissDialog();
					}
				}, 10000);
				showProgressDialog("路书创建中,请稍后...");
			}
		}
	}
	@Override
	public void onInfoWindowClick(Marker marker) {

		if (marker.isInfoWindowShown())
			marker.hideInfoWindow();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (marker != null && marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	/**
	 * Fits the camera to all markers plus the stored route's first and last points. latEnd is set
	 * only by drawLine(String[]), so this acts only for stored routes; it also runs after the
	 * first location fix.
	 */
	@Override
	public void onMapLoaded() {
		if (latlon != null && latEnd != null) {
			LatLngBounds.Builder buider = new LatLngBounds.Builder();
			if (list_mark != null) {
				for (int i = 0; i < list_mark.size(); i++) {
					buider.include(list_mark.get(i));
				}
			}
			buider.include(latlon);
			buider.include(latEnd);
			LatLngBounds bounds = buider.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PublicUtil.dip2px(context, 120)));
		}
	}

	/**
	 * With only a start placed (type 2) there is a single point, so it zooms to level instead of
	 * fitting bounds; otherwise it fits every marker with 50 dp padding.
	 */
	private void zoomAll() {
		if(type==type_end){
			aMap.moveCamera(CameraUpdateFactory.zoomTo(level));
		}else{
			LatLngBounds.Builder buider = new LatLngBounds.Builder();
			if (list_mark != null) {
				for (int i = 0; i < list_mark.size(); i++) {
					buider.include(list_mark.get(i));
				}
				LatLngBounds bounds = buider.build();
				aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, PublicUtil.dip2px(context, 50)));
			}
		}
	}

	/**
	 * 位置改变的时候回调此方法
	 ***/
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			latr = aLocation.getLatitude();
			lon = aLocation.getLongitude();
			CityCode=aLocation.getCityCode();
			aMap.moveCamera(CameraUpdateFactory
					.changeLatLng(new LatLng(latr, lon)));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(level));
			deactivate();
			onMapLoaded();
		}
	}

	/**
	 * 销毁当前的的定位
	 */
	public void deactivate() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	public boolean onMarkerClick(Marker markers) {
		Log.i("location3:", "x>>"+x+"  y>>"+y);
		marker=markers;
		if(flag!=2&&flag!=3){
			isShow=true;
		}
		if (flag == 2||flag==3) {
			if(markers.getSnippet().equals("1")){
				markers.hideInfoWindow(); 
				Intent intent = new Intent(context,ShowImageviewActivity.class);
				intent.putExtra("data", markers.getTitle());
				intent.putExtra("pos", marker.getPosition());
				startActivity(intent);
			}else{
				markers.showInfoWindow();
			}
		}
		return true;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory
						.newLatLngZoom(CoordinateUtil.toLatLng(address
								.getLatLonPoint()), level));
			} else {
				MyTools.showToast(context, getString(R.string.no_result));
			}
		} else if (rCode == 27) {
			MyTools.showToast(context, getString(R.string.net_tip));
		} else if (rCode == 32) {
			MyTools.showToast(context, getString(R.string.error_key));
		} else {
			MyTools.showToast(context, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				position = result.getRegeocodeAddress().getFormatAddress()
						+ "附近";
				adCode = result.getRegeocodeAddress().getAdCode();
				setPoint();
				if (isFlag==1) {
					dismissDialog();
				}
			} else {
				dismissDialog();
				MyTools.showToast(context, getString(R.string.no_result));
			}
		} else if (rCode == 27) {
			dismissDialog();
			MyTools.showToast(context, getString(R.string.net_tip));
		} else if (rCode == 32) {
			dismissDialog();
			MyTools.showToast(context, getString(R.string.error_key));
		} else {
			dismissDialog();
			MyTools.showToast(context, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * Forward geocodes a name within CityCode; the result goes to onGeocodeSearched.
	 */
	public void getLatlon(final String name) {
		showProgressDialog("正在搜寻地址...");
		GeocodeQuery query = new GeocodeQuery(name, CityCode);
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	/**
	 * Searches POIs by keyword, first page of 10; onPoiSearched checks that the reply belongs to
	 * this query.
	 */
	protected void doSearchQuery(String name) {
		showProgressDialog("正在搜寻地址...");
		query = new PoiSearch.Query(name, "", "");// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Reverse geocodes within a 200 meter radius; the progress dialog stays open through the route
	 * plan that follows.
	 */
	public void getAddress(LatLonPoint latLonPoint) {
		showProgressDialog("路线规划中...");
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onBusRouteSearched(BusRouteResult arg0, int arg1) {

	}

	/**
	 * Handles each leg in turn: advances num, adds the first path's distance to dis, joins the
	 * step polylines into one list for drawLine and issues the next leg from PointOne. With
	 * dataSize 4, the results raise num to 2 (next target index 3), 3 (next target the end at
	 * index 1) and 4, which equals dataSize and ends the plan.
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		
		num++;
		if (num == dataSize) {
			isEnd = true;
			num = 1;
		}
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				final DrivePath drivePath = driveRouteResult.getPaths()
						.get(0);
				dis += drivePath.getDistance();
				final List<DriveStep> WalkSteps = drivePath.getSteps();
				int lenth = WalkSteps.size();
				ArrayList<LatLonPoint> plTemp = new ArrayList<LatLonPoint>();
				plTemp.clear();
				for (int i = 0; i < lenth; i++) {
					List<LatLonPoint> pollyLines = WalkSteps.get(i)
							.getPolyline();
					plTemp.addAll(pollyLines);
				}
				if (plTemp != null) {
					drawLine(plTemp);
				}
				// num is 1 only right after the reset above. That means the final leg has
				// returned and no further search is issued.
				if (dataSize > 2 && num != 1) {
					Routeinfo rout;
					if (num == dataSize - 1) {
						rout = Routeinfos.get(1);
					} else {
						rout = Routeinfos.get(num + 1);
					}
					LatLonPoint Point = new LatLonPoint(
							Double.parseDouble(rout.getLatitude()),
							Double.parseDouble(rout.getLongitude()));
					Pointtwo = Point;
					searchRouteResult(PointOne, Pointtwo);
					PointOne = Point;
				} else {
					dismissDialog();
				}
			} else {
				dismissDialog();
				MyTools.showToast(context, getString(R.string.no_result));
			}
		} else {
			dismissDialog();
			System.gc();
			MyTools.showToast(context, getString(R.string.no_result));
			// A failed leg rolls back the point just added, unless the start or end is being
			// replaced. With only start and end, the end is dropped and the screen waits for a new
			// end. Otherwise the point just added, if any, is removed and the whole route is
			// replanned.
			if (isModify==0) {
				if (dataSize == 2) {
					if(marker2!=null){
					marker2.remove();
					}
					Routeinfos.remove(1);
					no--;
					dataSize=1;
					type = 2;
					btn_center_point
							.setBackgroundResource(R.drawable.lushu_zcbzhongdianb);
				} else if (routeinfoAdded != null) {
					if(marker2!=null){
					marker2.remove();
					}
					Routeinfos.remove(routeinfoAdded);
					routeinfoAdded = null;
					showProgressDialog("路书规划中...");
					RoadPlan();
				}
			}
		}
		// On the last leg: fit the camera, show the total in KM and drop pending handler
		// callbacks, the 30-second timeout included.
		if (isEnd) {
			zoomAll();
			tv_dis.setText("线路总长:"
					+ PublicUtil.keepNumPoint((float) (dis / 1000), 2) + "KM");
			dismissDialog();
			handler.removeCallbacksAndMessages(null);
			isEnd = false;
			routeinfoAdded = null;
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
	}

	/**
	 * Draws one leg on the main thread, keeping every numb-th point, where numb is the length
	 * divided by 500 and at least 1: 1200 points give a step of 2 and 600 drawn points. The
	 * polyline joins datas_pl, and the input list is cleared afterward.
	 */
	private void drawLine(final List<LatLonPoint> list) {
		if(list!=null){
			runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					int lenth = list.size();
					Log.i("points++++", "长度：+++++" + lenth);
					ArrayList<LatLng> data = new ArrayList<LatLng>();
					data.clear();
					numb = Math.abs(lenth / 500);
					if (numb < 1) {
						numb = 1;
					}
					for (int i = 0; i < lenth; i += numb) {
						if (list != null && list.size() > 0) {
							if (i >= lenth) {
								i = lenth - 1;
							}
							LatLonPoint point = list.get(i);
							LatLng latlng = new LatLng(point.getLatitude(), point.getLongitude());
							data.add(latlng);
						}
					}
					LogUtil.i("datas++++", "长度：+++++" + data.size());
					if (lenth > 0) {
						if (type == type_tuj) {
							aMap.moveCamera(CameraUpdateFactory
									.changeLatLng(new LatLng(
											(latr + 0.0033), lon)));
						} 
						if (lenth > 1) {
							PolylineOptions polylineOptions = new PolylineOptions()
							.addAll(data)
							.color(Color.parseColor("#267fdb"))
							.width(10);
							polyline = aMap.addPolyline(polylineOptions);
							synchronized (datas_pl) {
								datas_pl.add(polyline);
							}
							data.clear();
						}
						if(list!=null){
							list.clear();
							System.gc();
						}
					}
				}
			});
		}
	}

	/**
	 * Draws a stored "lat,lon;" route as one polyline, stepping by its length divided by 1000 and
	 * stopping at the first empty entry. It runs on the drawLines worker thread and sets latlon
	 * and latEnd to the first and last drawn points for onMapLoaded.
	 */
	private void drawLine(String[] list) {
		if (list != null) {
			int lenth = list.length;
			ArrayList<LatLng> data = new ArrayList<LatLng>();
			data.clear();
			numb = Math.abs(lenth / 1000);
			if (numb < 1) {
				numb = 1;
			}
			for (int i = 0; i < lenth; i+=numb) {
				if(TextUtils.isEmpty(list[i])){
					return;
				}
					String[] str = list[i].split(",");
					if (TextUtils.isEmpty(str[0]) || TextUtils.isEmpty(str[1])) {
					} else {
						LatLng latlng = new LatLng(Double.parseDouble(str[0]),
								Double.parseDouble(str[1]));
						data.add(latlng);
					}
			}
			latlon = data.get(0);
			if (lenth > 0) {
				if (polyline != null) {
					polyline.remove();
				}
				if (lenth > 1) {
					PolylineOptions polylineOptions = new PolylineOptions()
							.addAll(data).color(Color.parseColor("#267fdb"))
							.width(10);
					polyline = aMap.addPolyline(polylineOptions);
					datas_pl.add(polyline);
				}
				latEnd = data.get(data.size() - 1);
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		
	}
	/**
	 * Writes the screenshot as a JPEG at quality 60 named uid_yyyyMMddHHmmss.jpg under mapShoot;
	 * path keeps the name for the saved book and ss the file for deletion on cancel. A successful
	 * write continues with save.
	 */
	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		if (bitmap == null) {
			dismissDialog();
			MyTools.showToast(context, "资源生成失败，请重试");
		} else {
			try {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTED)) {
					MyTools.showToast(context, "请插入sd卡");
				} else {

					path = Privibex_constant.uid
							+ "_" + sdf1.format(new Date()) + ".jpg";
					ss = new File(Privibex_constant.mapShoot+path);
					ss.getParentFile().mkdirs();
					if (!ss.exists()) {
						try {
							ss.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					FileOutputStream fos = new FileOutputStream(ss);
					final boolean b = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
					try {
						fos.flush();
					} catch (IOException e) {
					}
					try {
						fos.close();
					} catch (IOException e) {
					}
					if (b) {
						save();
					} else {
						MyTools.showToast(context, "手机内存不足，建议清理内存。");
					}
				}
			} catch (Exception e) {
				dismissDialog();
				MyTools.showToast(context, "手机内存不足，建议清理内存。");
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Camera result: the photo is compressed with type 1, so its source file is deleted afterward.
	 */
	public void TakePicture(Intent data) {
		if (data != null) {
			Uri photoUri = data.getData();
			try {
				Log.i("info", "-2--imageUri---  " + imageUri);
				if (photoUri != null) {
					initPics(photoUri.getPath(),1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	Bitmap bitmap=null;
	/**
	 * Compresses the picked image into the road book cache on a worker thread and reports the new
	 * path with code 106, or 110 on failure. Camera images (type 1) lose their source after a
	 * successful compress; album images (type 0) keep it.
	 */
	private void initPics(final String srcPath, final int type) {
		showProgressDialog("图片加载中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.gc();
				savePath=Privibex_constant.cacheDir_lusu+Privibex_constant.uid+"_"+System.currentTimeMillis()+".jpg";
				final boolean isCom = PublicUtil.compress(context, srcPath, 110, savePath);
				if(isCom){
					if(type==1){
						File file = new File(srcPath);
						if (file.exists()) {
							file.delete();
						}
					}
					Message msg = handler.obtainMessage();
					msg.obj=savePath;
					msg.what =106;
					handler.sendMessage(msg);
				}else{
					handler.sendEmptyMessage(110);
				}
			}
		}).start();
	}

	/**
	 * Crop results carry the image URI in the CROP_IMAGE_URI extra.
	 */
	public void CopyBigPic2(Intent data, int type) {
		if (data != null) {
			try {
				Uri uri = data.getParcelableExtra(CROP_IMAGE_URI);
				if (uri != null) {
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
	 * Finds the flag whose serial equals the clicked marker's snippet, sets its image path and
	 * opens the editor; the result returns to onActivityResult.
	 */
	private void storeInSD(String path, int type) {
		try {
				String nos = marker.getSnippet();
				for (int i = 0; i < latlngList_path_pics.size(); i++) {
					Routeinfo routeinfot = latlngList_path_pics.get(i);
					String seNO = routeinfot.getSerialNo();
					if (seNO.equals(nos)) {
						routeinfo = routeinfot;
						break;
					}
				}
				if(routeinfo==null){
					return;
				}
				routeinfo.setImgpath(path);
				Intent intent = new Intent(context, BookRoadPicEditActivity.class);
				intent.putExtra("routeinfo", routeinfo);
				startActivityForResult(intent, PHOTO_EDIT_RESULT);
				return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Album results carry a file path in the path extra, which is compressed with type 0.
	 */
	private void readLocalImage(Intent data) {
		if (data != null) {
			String uri = data.getStringExtra("path");
			if (uri != null) {
				try {
					initPics(uri,0);
				} catch (Exception e) {
					MyTools.showToast(context, "图片加载失败！");
				}
			}
		}
	}

	/**
	 * Records every touch so the next popup opens where the user tapped.
	 */
	@Override
	public void onTouch(MotionEvent arg0) {
		x=(int) arg0.getX();
		y=(int) arg0.getY();
		if(isShow){
			showPop(null, x, y, marker);
			isShow=false;
		}
	}

	/**
	 * OK results route camera, crop and album images into the flag editor. The editor answers
	 * request 4 with its own result code 5 and the edited flag, which replaces the old one and is
	 * redrawn with the flag icon. Request code 100 starts play when GPS is on.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
	        if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case TAKE_PICTURE:
					TakePicture(data);
					break;
				case CROP_BIG_PICTURE:
					CopyBigPic2(data, 1);
					break;
				case PHOTO_PICKED_WITH_DATA:
					readLocalImage(data);
					break;
				case PHOTO_PICKED_WITH_CORP:
					CopyBigPic2(data, 2);
					break;
				}
			} else {
				if(resultCode==PHOTO_EDIT_RESULTCODE&&requestCode==PHOTO_EDIT_RESULT){
					isNew=true;
					if(latlngList_path_pics!=null){
						latlngList_path_pics.remove(routeinfo);
					}
					routeinfo=(Routeinfo) data.getSerializableExtra("data");
					latlngList_path_pics.add(routeinfo);
					marker.remove();
					isEdit=true;
					String latNow=routeinfo.getLatitude();
					String lonNow=routeinfo.getLongitude();
					addMarkersToMap(routeinfo);
					if(!TextUtils.isEmpty(lonNow)){
						aMap.moveCamera(CameraUpdateFactory
								.changeLatLng(new LatLng((Double.parseDouble(latNow)), Double.parseDouble(lonNow)+0.0022)));
					}
				}
			}
	        if(requestCode!=100){
	        	return;
	        }
	        if(MyTools.isGPSopen(context)){
	        	play();
	        }
		} catch (Exception e) {
			e.printStackTrace();
			MyTools.showToast(context, "系统异常，请稍后重试！");
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}

	/**
	 * Ignores replies to earlier queries and moves the camera to the first POI at the default
	 * zoom. Every failure code shows the same no-result message.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dismissDialog();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从0开始
					if (poiItems != null && poiItems.size() > 0) {

						PoiOverlay poiOverlay = new PoiOverlay(aMap,
								poiItems);
						aMap.animateCamera(CameraUpdateFactory
								.newLatLngZoom(
										CoordinateUtil.toLatLng(poiOverlay
												.getPoiItem(0).getLatLonPoint()),
												level));
					} else {
						MyTools.showToast(context,
								getString(R.string.no_result));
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
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	/**
	 * Each change requests input tips in CityCode and replaces the search field's suggestion
	 * adapter with the tip names; request errors are ignored.
	 */
	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		String newText = s.toString().trim();
		
		Inputtips inputTips = new Inputtips(context,
				new Inputtips.InputtipsListener() {

					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {

						if (rCode == 0) {// 正确返回
							List<String> listString = new ArrayList<String>();
							for (int i = 0; i < tipList.size(); i++) {
								listString.add(tipList.get(i).getName());
							}
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
									getApplicationContext(),
									R.layout.route_inputs, listString);

							et_search.setAdapter(aAdapter);
							aAdapter.notifyDataSetChanged();
						}

					}
				});

		try {
			// 第一个参数为输入提示关键字，第二个参数为查询城市
			inputTips.requestInputtips(newText, CityCode);
		} catch (AMapException e) {

		}
	}
}
