/*
 * Shows route books in three tabs (own, collected and nearby) inside a pull-to-refresh list,
 * loading them from a local database or from the server. Own routes are fetched over HTTP, parsed
 * on a worker thread into the database and then reread from it. Collected and nearby routes are
 * parsed on a worker thread straight into lists that come back through the handler. The field type
 * picks which tab the shared HTTP callbacks, paging and rendering serve, and isParse lets only the
 * first success reply per request be parsed. Location fixes supply the area code for the nearby
 * query, and a popup menu can upload the routes a database query returns.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.adapter.LuShuAdapter;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseHintDialog;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.dialog.YesDialog;
import com.privibex.mobile.http.HttpPostUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页/书路界面
 */
public class BookRoadFragment extends Fragment implements XutiLRequestListener,View.OnClickListener
														,AMapLocationListener,AdapterView.OnItemClickListener {
	private String title = "";
	private String useRid = "";
	private Xutils_HttpUtils httpUtils;
	public static View btn_refresh;
	private ImageView btn_back,btn_right;
	private RelativeLayout rl_search;
	private RadioGroup asc;
	private TextView tv_tip,tv_select_city;
	private TextView tv_re_location,tv_loc;
	private LinearLayout ll_loading;
	private SharedPreferences shared;
	/**
	 * Own routes as last read from the local database; getDataFromLocal replaces this list on each
	 * call.
	 */
	private List<LuShuBean> datas = new ArrayList<LuShuBean>();
	/**
	 * Last collected routes; shown again when the device is offline.
	 */
	private List<LuShuBean> datas_sc = new ArrayList<LuShuBean>();
	/**
	 * Last nearby routes; shown again when the device is offline.
	 */
	private List<LuShuBean> datas_zb = new ArrayList<LuShuBean>();
	private PullToRefreshListView mPullRefreshListView;
	private LuShuAdapter adapter;
	/**
	 * Tab ids are 1 own, 2 collected and 3 nearby. Handler messages use 1 for "reread local", 111
	 * (cT + 109) for collected results, 11 (nT + 8) for nearby results and 101 (0x65) for upload
	 * results.
	 */
	private final int mT = 0x01,cT = 0x02,nT=0x03;
	/**
	 * pageIndex stays 1 in this code. Paging grows pageSize by 5 per pull-up instead, so each
	 * request asks for the first pageSize rows again, e.g. 5, then 10, then 15.
	 */
	private int pageIndex = 1,pageSize = 5;
	/**
	 * Sent as sareacode. It is replaced by a location fix or by the city picker.
	 */
	private String AdCode = "4403";	// 到附近取此值
	private Context context;
	private LocationManagerProxy mLocationManagerProxy;
	private int type = mT;
	private DataHelper userDb;
	private View currentView;
	private YesDialog dialog;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			mPullRefreshListView.onRefreshComplete();
			if (what == mT) {
				// Sent by parseJson after it has rewritten the database, and also after it fails.
				getDataFromLocal();
			}
			else if (what == nT + 8) {
				if (datas_zb != null) {
					datas_zb.clear();
				}
				// obj is the list built in parseCollectsJson, which always posts a non-null list.
				datas_zb = (List<LuShuBean>) msg.obj;
				setData(datas_zb);
			}
			else if (what == cT + 109) {
				if (datas_sc != null) {
					datas_sc.clear();
				}
				datas_sc = (List<LuShuBean>) msg.obj;
				setData(datas_sc);
			}
			else if (what == 0x65) {
				// arg1 is the upload's position. The progress dialog closes when the result for
				// position size - 1 arrives, e.g. position 2 when there are 3 uploads.
				int flag = msg.arg1;
				if (flag == noUploadDatas.size() -1) {
					MyTools.dismissDialog();
				}
				// obj is the raw server reply. Empty means the upload was skipped or the request
				// failed, and "002" and "003" are passed through unparsed by upload.
				String resu = msg.obj.toString();
				if (TextUtils.isEmpty(resu)) {
					MyTools.showToast(context, "请求失败，稍后请重试！");
				}	
				else if (resu.equals("002")) {
					// The dialog is built once and reused, and it is not shown again while
					// visible, so several uploads with missing images give one dialog.
					if (dialog == null) {
						dialog = new YesDialog(context,"路书图片资源缺失\n请补充完整或删除该数据","确定",new BaseHintDialog.OnActionClickListener() {
							
							@Override
							public void onAction(BaseHintDialog dialog) {
								dialog.dismiss();
							}
						});
					}
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
				else if (resu.equals("003")) {
					MyTools.showToast(context, "系统繁忙，稍后请重试！");
				}
				else{
					// Flag 101 tells parseJsonData that this is an upload reply, so code 0 rereads
					// the local list.
					parseJsonData(resu, msg.what);
				}
			}	
		}
	};
	private TopPopupWindow tipPop;
	public BookRoadFragment() {}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so every helper and worker thread below can use it.
		this.context = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before any view, preference or database access. The first load is
		// started later by onResume.
		currentView = inflater.inflate(R.layout.a_v1_book_road_layout, container, false);
		initView(currentView);
		initLocation();
		return currentView;
	}
	
	// 初始化定位
	private void initLocation() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// Asks the AMap proxy for network-based updates at most every 10 000 ms or 10 m. Fixes
		// arrive in onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationUpdates("lbs", 10000, 10, this);
	}
	
	//有网，取网络数据，无网取本地数据
	private void getData(){
		// Only the first online call (preference isOne still 0) downloads own routes. Later calls
		// and offline calls read the database that parseJson filled.
		type = mT;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			getDataFromLocal();
		}else {
			int isLoad = shared.getInt("isOne", 0);
			if (isLoad == 0) {
				getDataFromWeb();
				// The flag is stored as soon as the request is sent, not when it succeeds; a
				// failed first download falls back to local data through doFail.
				shared.edit().putInt("isOne", 1).commit();
			}else {
				getDataFromLocal();
			}
			
		}
	}
	
	//获取收藏路书数据
	private void getCollocetsData(){
		type = cT;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			// Offline, the last cached list is shown again only if it has rows, then the spinner
			// and refresh stop.
			if (datas_sc != null && datas_sc.size() > 0) {
				setData(datas_sc);
			}
			MyTools.showToast(context, R.string.net_tip);
			mPullRefreshListView.onRefreshComplete();
			ll_loading.setVisibility(View.GONE);
		}else {
			String uid = MyTools.getUid(shared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			// type conact requests the collected list. The reply reaches doResultSuccess and is
			// parsed by parseCollectsJson with code 111.
			params.addBodyParameter("type", "conact");
			params.addBodyParameter("pageIndex",pageIndex + "");
			params.addBodyParameter("pageSize",pageSize + "");
			httpUtils.httpSendPost("http://appapi.example:800/route/findPageRoute.action", params);
		}
	}
	
	//到附近
	private void getNearByData(){
		type = nT;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			if (datas_zb != null && datas_zb.size() > 0) { 
				setData(datas_zb);
			}
			MyTools.showToast(context, R.string.net_tip);
			mPullRefreshListView.onRefreshComplete();
			ll_loading.setVisibility(View.GONE);
		}else {
			String uid = MyTools.getUid(shared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			// type city with sareacode restricts the list to the current area code.
			params.addBodyParameter("type", "city");
			params.addBodyParameter("sareacode", AdCode);
			params.addBodyParameter("pageIndex",pageIndex + "");
			params.addBodyParameter("pageSize",pageSize + "");
			httpUtils.httpSendPost("http://appapi.example:800/route/findPageRoute.action", params);
		}
	}
	//本地取数据
	private void getDataFromLocal() {
		useRid = shared.getString("rid", "");
		// "001" is the uid that loginout stores, so while it is set the real uid is reloaded from
		// preferences before the query.
		if (Privibex_constant.uid.equals("001")) {
			Privibex_constant.uid = shared.getString("uid", "001");
		}
		// Mode 0 reads at most pageSize own routes; uploadAllData calls the same query with mode
		// 2.
		datas = userDb.getBookRoadDetailsById(0,Privibex_constant.uid,title,useRid,pageSize);
		// When another tab is showing, the result only updates datas and is not rendered.
		if (type == mT) {
			setData(datas);
		}
	}
	
	//设置数据
	private void setData(List<LuShuBean> datas) {
		// Pull-up is enabled only when a full page came back, since more rows may exist, and never
		// for collected routes. E.g. pageSize 10 with 7 rows allows pull-down only.
		if (datas != null &&datas.size() >= pageSize) {
			if (type != cT) {
				mPullRefreshListView.setMode(Mode.BOTH);
			}else {
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		}else {
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		}
		int lenth = 0;
		if (datas != null) {
			lenth = datas.size();
		}
		
		// The stored rid is reread so the adapter gets the current selection.
		useRid = shared.getString("rid", "");
		if (type == nT) {
			rl_search.setVisibility(View.VISIBLE);
		}
		// A new adapter is built on each call, so the list always shows exactly the rows passed
		// in.
		adapter = new LuShuAdapter(context, datas,userDb, useRid,animateFirstListener,false,type,btn_back);
		if (ll_loading.getVisibility() == View.VISIBLE) {
			ll_loading.setVisibility(View.GONE);
		}
		// Null data skips this block and hides the tip. An empty list shows a tab-specific hint,
		// or a toast when title is not empty.
		if (datas != null && datas.size() == 0) { //没数据时，显示提示
			if (TextUtils.isEmpty(title)) {
				String tip = context.getString(R.string.lushu_null_tip);
				if (type == cT) {
					tip = "尚未收藏任何路书";
				}
				else if (type == nT) {
					tip = "周边没有查询到任何路书";
				}
				tv_tip.setText(tip);
				tv_tip.setVisibility(View.VISIBLE);
			}else {
				MyTools.showToast(context, "未查询到相关路书");
			}
			
		}else {
			tv_tip.setVisibility(View.GONE);
		}
		mPullRefreshListView.setVisibility(View.VISIBLE);
		mPullRefreshListView.setAdapter(adapter);
		// After a pull-up the list jumps to row pageSize - 5, the first row of the newly loaded
		// block; e.g. pageSize 15 selects row 10. This happens only when more than 5 rows came
		// back, and never for collected routes.
		if (type != cT) {
			if (lenth > 5) {
				mPullRefreshListView.getRefreshableView().setSelection(pageSize - 5);
			}
		}
		
	}

	@Override
	public void onResume() {
		// Resetting isParse lets the reply to this reload be parsed. The current tab is reloaded
		// each time the fragment resumes.
		isParse = false;
		if (type == mT) {
			getData();
		}
		else if (type == cT) {
			getCollocetsData();
		}
		else {
			getNearByData();
		}
		super.onResume();
	}
	
	//从网络取个人路书数据
	private void getDataFromWeb() {
		type = mT;
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			// Offline, only the refresh animation ends; the list stays as it was.
			mPullRefreshListView.onRefreshComplete();
		}else {
			String uid = MyTools.getUid(shared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("type", "person");
			params.addBodyParameter("sareacode", AdCode);
			params.addBodyParameter("pageIndex",pageIndex + "");
			params.addBodyParameter("pageSize",pageSize + "");
			httpUtils.httpSendPost("http://appapi.example:800/route/findPageRoute.action", params);
		}
		
	}
	
	//退出登录
	private void loginout() {
		MyTools.showToast(context,context.getString(R.string.logout));
		userDb.delUserInfo();
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0;
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		// This global is compared as a string and reset only when it is set.
		if (!Privibex_constant.bitmap.equals("")) {
			Privibex_constant.bitmap = "";
			System.gc();
		}
		ActivityTaskManager.getInstance().closeAllActivity();
		SharedPreferences.Editor editor = context.getSharedPreferences("is_nologin", 0).edit();
		editor.putBoolean("is_nologin", false);
		editor.putString("token", "");
		editor.putInt("cs", 0);
		editor.putString("uid", "001");
		editor.putLong("ys", 0);
		editor.putFloat("zlc", 0);
		editor.putString("weight", "50");
		editor.putString("icon_head", "");
		editor.commit();
		MenuFragment.rl_qx.performClick();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Handles a generic code/response reply. Code 0 acts only for upload replies (flag 0x65),
	 * rereading local data. -1, 1 and 2 show error toasts, 301 reports a deletion, and any other
	 * code logs the user out. Malformed JSON is only printed.
	 */
	protected void parseJsonData(String json,int flag) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if (code == 0) {
				if (flag == 0x65) {
					MyTools.showToast(context, "数据上传成功");
					getDataFromLocal();
				}
			}else {
				switch (code) {
				case -1:
					MyTools.showToast(context, "系统繁忙，请重试!");
					break;
				case 1:
					MyTools.showToast(context, "请求失败,请重试!");
					break;
				case 2:
					MyTools.showToast(context, "请求参数有误，请重试!");
					break;
				case 301:
					MyTools.showToast(context, "路书删除成功!");
					break;
				default:
					MyTools.showToast(context,context.getString(R.string.logout));
					loginout();
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Route points. parseJson's worker builds its own local list with the same name, so clearing
	 * this field does not change the list that worker saves.
	 */
	private List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
	//解析获取到的数据
	public void parseJson(final JSONObject jsonObject) {
		if (Routeinfos!=null) {
			Routeinfos.clear();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Routeinfo> Routeinfos = new ArrayList<Routeinfo>();
				try {
					JSONArray jsonObjs = jsonObject.getJSONArray("response");
					int size = jsonObjs.length();
					// Deletes this user's stored routes (second argument "1") before saving the
					// reply, so the database follows the server list.
					userDb.delAllBookRoadByid(Privibex_constant.uid,"1");
					for(int i=0; i <size; i++){
						// Each route starts with an empty point list.
						if(Routeinfos!=null){
							Routeinfos.clear();
						}
						JSONObject obj = (JSONObject)jsonObjs.opt(i);
						String name = obj.getString("name");
						String date = obj.getString("createdate");
						String path = obj.getString("routeimg");
						String temp1 = obj.getString("distance");
						String temp2 = obj.getString("isroute");
						String rid = obj.getString("id");
						String type = obj.getString("type");
						String ispublish = "1";
						String locus = obj.getString("locus");
						String ispub = obj.getString("ispublish");
						String head_path = obj.getString("userimg");
						String userName = obj.getString("uname");
						String looks = obj.getString("concerned");
						String zans = obj.getString("praisecount");
						String collects = obj.getString("ocreatedate");
						String downs = obj.getString("downcount");
						String downCode = obj.getString("sharecode");
						String shareUrl = obj.getString("sharepath");
						String editTime = obj.getString("ouid");
						String editUser = obj.getString("orid");
						String isDown = obj.getString("isdown");
						String isPraise = obj.getString("ispraise");
						String isConact = obj.getString("isconact");
						
						// locus is a ";"-separated list of points. In each point, fields 0 and 1
						// are latitude and longitude, 2 the date, 3 the position and 5 the area
						// code, and the last three are used only when present.
						if (!TextUtils.isEmpty(locus)) {
							String[] locuss = locus.split(";");
							int locuSize = locuss.length;
							for (int k = 0; k < locuSize; k++) {
								String routes[] = locuss[k].split(",");
								if (routes != null) {
									String latitude = routes[0];
									String longitude = routes[1];
									String position = "";
									if (routes.length >= 4) {
										position = routes[3];
									}
									// The first point gets "1", the last point "2" and middle
									// points k + 2; e.g. four points get 1, 3, 4, 2. A single
									// point is both first and last, so it ends up as "2".
									String serialNo = "1";
									if (k >= 1) {
										serialNo = (k + 2) + "";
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
									// These track points get rTemp2 "0" and adCode "0" unless the
									// point gives one; stops from routeinfos below get "1".
									String rTemp2 = "0";
									String adCode = "0";
									if (routes.length >=  6) {
										adCode = routes[5];
									}
									Routeinfo routeinfo = new Routeinfo(rid, rDate, imgpath, "",
											latitude, longitude, position, serialNo, rTemp1, rTemp2,adCode);
									Routeinfos .add(routeinfo);
								}
								
							}
						}
						
						// routeinfos holds described stops with images. Each image URL maps to a
						// local file with the same name under cacheDir_lusu, e.g. ".../p/abc.jpg"
						// becomes cacheDir_lusu + "abc.jpg".
						JSONArray array = obj.getJSONArray("routeinfos");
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
							String rTemp2 = "1";
							String locPath = "";
							if (!TextUtils.isEmpty(imgpath)) {
								locPath = Privibex_constant.cacheDir_lusu + imgpath.substring(imgpath.lastIndexOf("/") + 1);
							}
							Routeinfo routeinfo = new Routeinfo(rid, rDate, locPath, imgpath,
									latitude, longitude, position, serialNo, rTemp1, rTemp2,"");
							Routeinfos .add(routeinfo);
						}
						
						//创建对应书路
						String uid = obj.getString("uid");
						String routeinfo = obj.getString("alllocus");
						// Old points for this rid are deleted before the new ones are saved, so
						// repeated downloads do not duplicate them.
						userDb.delBookRoadLocByid(rid);
						DataHelper title_userDb =  new DataHelper(context);
						title_userDb.saveBookRoadLoc(Routeinfos,rid);
						String locPath = "";
						// Only the cover image's file name is kept as the local path.
						if (!TextUtils.isEmpty(path)) {
							locPath = path.substring(path.lastIndexOf("/")+1);
						}
						// ispublish is fixed at "1" for downloaded own routes, while the server
						// flag goes into ispub. The collects, editTime and editUser fields carry
						// ocreatedate, ouid and orid, and upload sends them back under those same
						// keys.
						LuShuBean luShuBean = new LuShuBean(rid,uid,head_path,userName,
								type + "",ispublish,ispub,looks,zans,collects,downs,name,date,locPath,path,"0",
								temp1,temp2,routeinfo,downCode,shareUrl,editUser,editTime,isDown,isPraise,isConact);
						userDb.saveBookRoadDetail(luShuBean);
					}
					handler.sendEmptyMessage(mT);
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(mT);
				}
			}
		}).start();
		
	}
	
	/**
	 * Wires the views, preferences, HTTP helper, database and listeners. The preferences file is
	 * is_nologin, the same one loginout resets.
	 */
	private void initView(View view) {
		shared = context.getSharedPreferences("is_nologin", 0);
		tipPop = new TopPopupWindow(getActivity(),this,true,R.layout.d_lusu);
		httpUtils = new Xutils_HttpUtils(context,this);
		userDb = new DataHelper(context);
		asc = (RadioGroup) view.findViewById(R.id.rd);
		asc.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					// A tab switch resets paging to 5, cancels the pending request and drops
					// queued handler messages, so a late reply from the previous tab cannot render
					// into the new one.
					pageSize = 5;
					if (ll_loading.getVisibility() == View.GONE) {
						ll_loading.setVisibility(View.VISIBLE);
					}
					httpUtils.canclePost();
					isParse = false;
					handler.removeCallbacksAndMessages(null);
					tv_tip.setVisibility(View.GONE);
					rl_search.setVisibility(View.GONE);
					mPullRefreshListView.setVisibility(View.INVISIBLE);
					if (checkedId == R.id.rd_my) {
						type = mT;
						// islsdown in the HTTP helper's preferences forces one download of own
						// routes; it is cleared right after the request is sent.
						boolean isDown = httpUtils.baseShared.getBoolean("islsdown", false);
						if (!isDown) {
							getDataFromLocal();
						}else {
							getDataFromWeb();
							httpUtils.editor.putBoolean("islsdown", false).commit();
						}
						
					}else if (checkedId == R.id.rd_coll) {
						type = cT;
						getCollocetsData();
					}else {
						type = nT;
						getNearByData();
					}
			}
		});
		rl_search = (RelativeLayout) view.findViewById(R.id.rl_search);
		tv_loc = (TextView) view.findViewById(R.id.tv_loc);
		tv_select_city = (TextView) view.findViewById(R.id.tv_select_city);
		tv_re_location = (TextView) view.findViewById(R.id.tv_re_location);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		btn_back = (ImageView) view.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_right = (ImageView) view.findViewById(R.id.btn_right1);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		btn_refresh = view.findViewById(R.id.btn_refresh);
		// 初始化菜单
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setImageResource(R.drawable.v1_caidan);
		btn_right.setOnClickListener(this);
		tv_select_city.setOnClickListener(this);
		tv_re_location.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView.setMode(Mode.BOTH);
		// These labels apply only to the bottom (pull-up) loader.
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel("加载更多");
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载中...");
		mPullRefreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel("加载更多...");
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the first 5 rows; pull-up asks for 5 more by enlarging
				// pageSize, e.g. from 5 to 10.
				if (mPullRefreshListView.isHeaderShown()) {//下拉刷新时
					tv_tip.setVisibility(View.GONE);
					pageSize = 5;
				}else if (mPullRefreshListView.isFooterShown()) {//上拉加载时
					pageSize += 5;
				}
				isParse = false;
				String label = DateUtils.formatDateTime(context.getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// On refresh, own routes always go to the server, unlike getData.
				if (type == mT) {
					getDataFromWeb();
				}
				else if (type == cT) {
					getCollocetsData();
				}
				else {
					getNearByData();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			getDataFromLocal();
			break;
		case R.id.btn_back:
			// 菜单点击
			MainActivityforv1.mSlidingMenu.toggle();
			break;
		case R.id.btn_right1://右按钮
			//弹出对话框
			tipPop.showAsDropDown(btn_right,-10,15);
			break;
		case R.id.tv_select_city:
			// 选择城市界面
			Intent intent = new Intent(context,WheelActivity.class);
			// type 4 asks for a city. The choice comes back in onActivityResult under request code
			// 0x064 (100).
			intent.putExtra("type", 4);
			startActivityForResult(intent, requestCode_city);
			getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.tv_re_location:
			// 重新定位
			MyTools.showProgressDialog(context, "数据加载中...");
			tv_loc.setText("所选城市:定位中...");
			initLocation();
			break;
		case R.id.ll_tjsb://添加书路
			// The popup is closed before acting on its item.
			if(tipPop != null){
				tipPop.dismiss();
			}
			Intent intent1 = new Intent(context,AddNewRoadBookActivity.class);
			startActivity(intent1);
			break;
		case R.id.ll_shouq://全部上传
			if(tipPop != null){
				tipPop.dismiss();
			}
			uploadAllData();
			break;
		case R.id.ll_sao:
			if(tipPop != null){
				tipPop.dismiss();
			}
			Intent intent2 = new Intent(context,BookRoadSearchActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * 全部上传的数据
	 */
	private List<LuShuBean> noUploadDatas = new ArrayList<LuShuBean>();
	/**
	 * Message code 101 for upload results, the same value the handler and parseJsonData test.
	 */
	private final int upload = 0x65;
	/**
	 * Starts one upload thread per route returned by the mode-2 query, all at once. Each thread
	 * reports back through the handler with its position.
	 */
	private void uploadAllData() {
		noUploadDatas = userDb.getBookRoadDetailsById(2,Privibex_constant.uid,title,useRid,0);
		int size = noUploadDatas .size();
		if (size > 0) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				MyTools.showToast(context, context.getString(R.string.net_tip));
			}else {
				MyTools.showProgressDialog(context, "数据上传中...");
				for (int i = 0; i < size; i++) {
					upload(noUploadDatas.get(i),i);
				}
			}
		}else {
			MyTools.showToast(context, "没有未上传的数据了");
		}
	}
	
	/**
	 * 数据上传
	 */
	private void upload(final LuShuBean bean,final int pos){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each thread waits 200 ms before building its request.
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				MyTools.addCommonParams(map);
				String result = "";
				if (bean != null) {
						String alllocus = userDb.getBookRoadAllLoucsById(bean.getRid(),bean.getUid());
						// A route with no stored full track is skipped with an empty result, which
						// the handler shows as a failure toast.
						if (TextUtils.isEmpty(alllocus)) {
							sendUploadMessage(result, pos);
							return;
						}
						String rid = bean.getRid();
						// The returned array is read by index: 0 latlng, 1 locus, 2
						// comma-separated image paths, 3 start area code and 4 end area code.
						String[] datas = userDb.getBookRoadLocTypeById(rid);
						if (datas != null && datas.length  >= 2) {
							map.put("uid", bean.getUid());
							map.put("ouid", bean.getEditTime());
							map.put("name", bean.getName());
							map.put("sareacode", datas[3]);
							map.put("eareacode", datas[4]);
							map.put("locus", datas[1]);
							map.put("orid", bean.getEditUser());
							map.put("alllocus", alllocus);
							map.put("desc", "");
							map.put("ocreatedate", bean.getCollects());
							map.put("createdate", bean.getDate());
							map.put("distance", bean.getTemp1());
							map.put("type", "0");
							map.put("ispublish", "0");
							map.put("latlng", datas[0]);
							String lusuType = bean.getTemp2();
							// A missing route type is sent as "0".
							if (TextUtils.isEmpty(lusuType)) {
								lusuType = "0";
							}
							map.put("isroute", lusuType);
							map.put("file", new File(Privibex_constant.mapShoot + bean.getPath()));
							if (!TextUtils.isEmpty(datas[2])) {
								// Each image path becomes a form part file1, file2 and so on, and
								// its file name is added to filenames with a trailing comma; e.g.
								// "a/x.jpg,b/y.jpg" gives "x.jpg,y.jpg,".
								String[] fileStrs = datas[2].split(",");
								String fileTemp = "";
								for (int i = 0; i < fileStrs .length; i++) {
									String path = fileStrs[i];
									map.put("file"+(i+1), new File(fileStrs[i]));
									fileTemp += path.substring(path.lastIndexOf("/") + 1) + ",";
								}
								map.put("filenames", fileTemp);
							}
							result = HttpPostUtils.post("http://appapi.example:800/route/saveRoute.action", map,"UTF-8");
							try {
								// "002" and "003" skip parsing here so the handler can show its
								// dialog or its busy toast.
								if (!TextUtils.isEmpty(result) && !result.equals("002") && !result.equals("003")) {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.getInt("code") == 0) {
										JSONObject obj = jsonObject.getJSONObject("response");
										String newID = obj.getString("id");
										if (TextUtils.isEmpty(newID)) {
											sendUploadMessage("", pos);
											return;
										}
										String downsCode = obj.getString("sharecode");
										String shareurl = obj.getString("sharepath");
										// Both the route row and its points move from the local
										// rid to the server id. If this route was the selected
										// one, the stored rid follows it.
										userDb.updateNoUploasData(rid,newID);
										userDb.updateNoUploasData(rid,Privibex_constant.uid, newID, Privibex_constant.isPub,downsCode,shareurl);
										if (useRid.equals(rid)) {
											shared.edit().putString("rid", newID).commit();
										}	
									}
								}
							} catch (JSONException e) {
							}
							
						}
				}
				// Every path that reaches here posts the raw result, which the main thread parses
				// again through parseJsonData.
				Message message = new Message();
				message.obj = result;
				message.arg1 = pos;				
				message.what = upload;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * Same message as the end of upload; used by the early exits.
	 */
	private void sendUploadMessage(String result, int pos) {
		Message message = new Message();
		message.obj = result;
		message.arg1 = pos;
		message.what = upload;
		handler.sendMessage(message);
	}

	@Override
	public void onDestroy() {
		stopLoc();
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (httpUtils != null) {
			httpUtils.canclePost();
		}
		btn_refresh = null;
		new AnimateFirstDisplayListener().displayedImages.clear();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Own routes open the editor with flag 2; collected and nearby routes open the detail
		// screen.
		LuShuBean bean = (LuShuBean) parent.getItemAtPosition(position);
		Intent intent ;
		if (type == mT) {//对此条路书进行编辑
			intent = new Intent(context,AddNewRoadBookActivity.class);
			intent.putExtra("lusuBean", bean);
			intent.putExtra("flag", 2);
			
		}else {
			intent = new Intent(context,BookRoadDeatilActivity.class);
			intent.putExtra("lusuBean", bean);
		}
		startActivity(intent);
		
	}

	@Override
	public void doFail() {
		if (pageSize > 5) {
			pageSize -= 5;
		}
		mPullRefreshListView.onRefreshComplete();
		MyTools.dismissDialog();
		if (type == mT) {
			getDataFromLocal();
		}
		else if (type == cT) {
			setData(null);
		}
		else if (type == nT) {
			setData(null);
		}
	}

	/**
	 * Set after the first success reply and reset before each new request, so only one reply per
	 * request is parsed.
	 */
	private boolean isParse = false;
	@Override
	public void doResultFail(int code) {
		if (pageSize > 5) {
			pageSize -= 5;
		}
		mPullRefreshListView.onRefreshComplete();
		MyTools.dismissDialog();
		if (type == mT) {
			getDataFromLocal();
		}
		else {
			setData(null);
		}
		
		// Result codes 3, 4 and 5 end the session.
		if (code == 3 || code == 4 || code == 5) {
			loginout();
		}
		
		
	}
	
	@Override
	public void doResultSuccess(String result) {
		LogUtil.i("result>>>>>>", "value+++" + result);
		try {
			// The reply is routed by the current tab. Tab switches cancel the old request, which
			// keeps reply and tab in step.
			if (type == mT) {
				if (!isParse) {
					parseJson(new JSONObject(result));
				}
			}
			else if (type == cT) {
				if (!isParse) {
					parseCollectsJson(new JSONObject(result),cT + 109);
				}
			}
			else if (type == nT) {
				if (!isParse) {
					parseCollectsJson(new JSONObject(result),nT + 8);
				}
			}
		} catch (JSONException e) {
			LogUtil.d("ecp>>", e.getMessage());
		}
		// isParse is set even when the JSON fails to parse.
		isParse = true;
		MyTools.dismissDialog();
	}
	
	/**
	 * Builds collected or nearby beans on a worker thread without touching the database, and posts
	 * the list with the given code (111 collected, 11 nearby). Routes of the current user are
	 * skipped, and the route whose id matches the stored rid is moved to the front. On failure,
	 * the rows built so far are still posted.
	 */
	private void parseCollectsJson(final JSONObject jsonObject,final int code) {
		useRid = shared.getString("rid", "");
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<LuShuBean> TempDatas = new ArrayList<LuShuBean>();
				TempDatas.clear();
				try {
					JSONArray jsonObjs = jsonObject.getJSONArray("response");
					int size = jsonObjs.length();
					if (size > 0) {
						for(int i=0; i < size; i++){
							if(Routeinfos!=null){
								Routeinfos.clear();
							}
							JSONObject obj = (JSONObject)jsonObjs.opt(i);
							String uid = obj.getString("uid");
							if (uid.equals(Privibex_constant.uid)) {
								continue;
							}
							String name = obj.getString("name");
							String date = obj.getString("createdate");
							String path = obj.getString("routeimg");
							String temp1 = obj.getString("distance");
							String temp2 = obj.getString("isroute");
							String rid = obj.getString("id");
							String type = obj.getString("type");
							String ispublish = "1";
							String ispub = obj.getString("ispublish");
							String head_path = obj.getString("userimg");
							String userName = obj.getString("uname");
							String looks = obj.getString("concerned");
							String zans = obj.getString("praisecount");
							// Unlike parseJson, collects comes from conactcount and
							// editTime/editUser from editdate/ouname, and no track is kept (empty
							// string).
							String collects = obj.getString("conactcount");
							String downs = obj.getString("downcount");
							String downCode = obj.getString("sharecode");
							String shareUrl = obj.getString("sharepath");
							String editTime = obj.getString("editdate");
							String editUser = obj.getString("ouname");
							String isDown = obj.getString("isdown");
							String isPraise = obj.getString("ispraise");
							String isConact = obj.getString("isconact");
							String locPath = "";
							if (!TextUtils.isEmpty(path)) {
								locPath = path.substring(path.lastIndexOf("/")+1);
							}
							LuShuBean luShuBean = new LuShuBean(rid,uid,head_path,userName,
									type + "",ispublish,ispub,looks,zans,collects,downs,
									name,date,locPath,path,"0",temp1,temp2,"",downCode,
									shareUrl,editUser,editTime,isDown,isPraise,isConact);
							if (!TextUtils.isEmpty(useRid)) {
								if (useRid.equals(rid)) {
									TempDatas.add(0, luShuBean);
								}else {
									TempDatas.add(luShuBean);
								}
							}else {
								TempDatas.add(luShuBean);
							}				
						}
					}
						
						Message msg = handler.obtainMessage();
						msg.what = code;
						msg.obj = TempDatas;
						handler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(code, TempDatas).sendToTarget();
				}
			}
		}).start();
		
	}
	
	
	/**
	 * On the first successful load of each image URI, saves the bitmap under mapShoot with the
	 * URI's file name and fades the view in over 200 ms. Later loads of the same URI skip both
	 * steps.
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView2 = (ImageView) imageView;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					PublicUtil.saveDrawableToCache(loadedImage, Privibex_constant.mapShoot + imageUri.substring(imageUri.lastIndexOf("/") + 1));
					FadeInBitmapDisplayer.animate(imageView2, 200);
					displayedImages.add(imageUri);
				}
			}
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
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {}

	/**
	 * Uses the fix's area code, or the default when it is empty. Updates stop only once a city
	 * name is known; otherwise a fixed city text is shown and listening goes on. On the nearby tab
	 * the list is reloaded with page size 5 for the new area.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location!=null) {
			AdCode = TextUtils.isEmpty(location.getAdCode()) ? "4403" : location.getAdCode();
			String name  = location.getCity();
			String area = location.getDistrict();
			if (!TextUtils.isEmpty(name)) {
				tv_loc.setText("所在城市:" + name + " " +  area);
				stopLoc();
			}else {
				tv_loc.setText("所在城市: 深圳市 ");
			}
			if (type == nT) {
				isParse = false;
				pageSize = 5;
				getNearByData();
			}
			
		}
		
	}
	@Override
	public void onPause() {
		stopLoc();
		super.onPause();
	}
	/**
	 * Unregisters and destroys the proxy, then nulls it, so a second call does nothing.
	 */
	private void stopLoc(){
		if (mLocationManagerProxy!=null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
	}
	
	/**
	 * 0x064 is 100.
	 */
	private final int requestCode_city = 0x064;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker must return result code 0x065 (101). cityCode replaces AdCode for the nearby
		// query, and pageSize keeps its current value.
		if (requestCode == requestCode_city && resultCode == 0x065) {//城市选择
			AdCode = data.getStringExtra("cityCode");
			String name = data.getStringExtra("cityName");
			tv_loc.setText("所选城市:" + name);
			isParse = false;
			getNearByData();
		}
	}

	@Override
	public void doFail(int code) {
		
	}
}
