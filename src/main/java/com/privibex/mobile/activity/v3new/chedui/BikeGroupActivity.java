/*
 * Lists motorcades in two tabs on one pull-to-refresh list: the user's own, and those of a chosen
 * city. The radio group, pull-to-refresh, onResume, the city picker and AMap location fixes all
 * lead to requestMyGroups or requestNearGroups. On page 1 these first draw a cached response from
 * SharedPreferences and then fetch from the server. Every request shares BaseActivity's callbacks,
 * so requestType records which call is in flight, and doSuccessResult dispatches on it. List
 * responses are cached and parsed by parseGroups; delete and quit responses remove one row.
 * listType, pageIndex and cityCode are shared state read by every request and by the parser.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.privibex.mobile.activity.v4new.SearchActivity;
import com.privibex.mobile.adapter.GroupListAdapter;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车队
 * 
 */
public class BikeGroupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AMapLocationListener {

	private ImageView btnBack;
	private View btnRight;

	RadioGroup radioGroup;

	PullToRefreshListView listView;

	/* 顶部  */
	private RelativeLayout headerLayout;
	/* 我的车队列表 */
	List<android.support.v4.util.ArrayMap<String, String>> myGroups = new ArrayList<android.support.v4.util.ArrayMap<String, String>>();
	/* 住办车队列表 */
	List<android.support.v4.util.ArrayMap<String, String>> nearGroups = new ArrayList<android.support.v4.util.ArrayMap<String, String>>();

	/**
	 * fillList replaces this adapter on every redraw, so the one made in initView is only used
	 * until the first parse or failure.
	 */
	private GroupListAdapter adapter;
	
	private TextView tvCity, selectCityText, reLocationText;
	
	/** 数据为空时显示的提示文字 */
	TextView emptyTip;
	
	/**
	 * Index into myGroups of the long-pressed row, set to the list position minus one. It is used
	 * to remove that row once a delete or quit succeeds.
	 */
	private int deletePosition;

	private TopPopupWindow popupWindow;

	/**
	 * Defaults to 4403. Codes coming from a location fix or the picker are cut to their first four
	 * characters.
	 */
	private String cityCode = "4403";

	/**
	 * 请求数据的类型：1001我的车队，1002城市车队，1003删除车队，1004退出车队
	 */
	int requestType;
	
	/**
	 * 加载进度提示
	 */
	LinearLayout loadingLayout;

	/**
	 * Request code for WheelActivity; only results with result code 101 are applied.
	 */
	private final int cityRequestCode = 100;
	/** 我的车队 */
	private final int typeMy = 0;
	/** 住办车队 */
	private final int typeNear = 1;
	/** 住办车队是否通过选择城市加载，因为不论如何切换，住办列表都会加载一次 */
	private boolean cityPicked;

	/**
	 * Raw JSON last read from the page-1 caches, kept under the keys cache_data_cd_wd and
	 * cache_data_cd_zb.
	 */
	private String cacheMy = "", cacheNear = "";

	/** 页码 */
	int pageIndex = 1;
	/** 每页条目数 */
	int pageSize = 20;
	/** 0显示我的车队，1显示住办车队 */
	int listType = 0;

	RelativeLayout searchLayout;

	/**
	 * Receives message 1000 from postLoad, then ends the pull animation and hides the loading view
	 * about 500 ms after cached rows are drawn.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				listView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Created by startLocation and set back to null by stopLocation. stopLocation runs on pause,
	 * on destroy, and after the first fix that has a city name.
	 */
	private LocationManagerProxy locationManager;

	private TextView locText;

	/**
	 * Filled from the latest location fix and passed on as prefill to AddNewGroupActivity and
	 * SearchActivity.
	 */
	private String cityName = "", address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_v1_group_road_layout);
		initView();
		// Location updates start before the tab is chosen. When the check below changes the
		// selection, the listener set in initView loads that tab.
		startLocation();

		listType = getIntent().getIntExtra("type1", 0);

		if (listType == 1) {
			radioGroup.check(R.id.rd_near);
		} else {
			radioGroup.check(R.id.rd_my);
		}
	}

	private void initView() {
		// The popup gets this activity as its click listener. Its items are relabelled as create
		// and search, and their clicks land in onClick.
		popupWindow = new TopPopupWindow(context, this, false, R.layout.d_main);
		popupWindow.getFirstItem().setText(R.string.tv_create_group);
		popupWindow.getSecondItem().setText(R.string.tv_search_group);
		
		radioGroup = (RadioGroup) findViewById(R.id.rd);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		locText = (TextView) findViewById(R.id.tv_loc);
		selectCityText = (TextView) findViewById(R.id.tv_select_city);
		reLocationText = (TextView) findViewById(R.id.tv_re_location);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		headerLayout = (RelativeLayout) findViewById(R.id.rl_top);
		btnRight = findViewById(R.id.btn_right1);
		
        btnBack.setOnClickListener(this);
		// 与 v2 车队页共用布局：显示返回键、我的/附近车队和城市栏
		btnBack.setVisibility(View.VISIBLE);
		findViewById(R.id.btn_back1).setVisibility(View.GONE);
		findViewById(R.id.ll_group_city).setVisibility(View.VISIBLE);

		emptyTip = (TextView) findViewById(R.id.tv_tip);

		btnRight.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);

		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.listview_load_more));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.listview_loading));

		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.listview_load_over));
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull always reloads page 1 of whichever tab is showing.
				pageIndex = 1;
				if (listType == 0) {
					requestMyGroups();
				} else {
					requestNearGroups();
				}
			}
		});
		radioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs resets to page 1 and loads the newly checked tab. Any id other
				// than rd_my selects the city tab.
				pageIndex = 1;
				if (checkedId == R.id.rd_my) {
					listType = typeMy;
				} else {
					listType = typeNear;
				}
				if (listType == 0) {
					requestMyGroups();
				} else {
					requestNearGroups();
				}
			}
		});

		selectCityText.setOnClickListener(this);
		reLocationText.setOnClickListener(this);

		// The initial adapter is built over the still-empty myGroups list.
		adapter = new GroupListAdapter(context, myGroups, listType);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// 使ListView的Footer分隔线显示出来
		listView.getRefreshableView().setFooterDividersEnabled(true);
	}

	/**
	 * Called from onResume. Offline it only draws the current tab from cache; online it requests
	 * it. The city tab is skipped once while cityPicked is set, because the picker's
	 * onActivityResult, which runs before onResume, requests that tab itself. The flag is cleared
	 * on both paths.
	 */
	private void loadData() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
			loadingLayout.setVisibility(View.GONE);

			if (listType == 0) {
				loadCacheMy();
			} else if (!cityPicked) {
				loadCacheNear();
			}
			cityPicked = false;
		} else {
			if (listType == 0) {
				requestMyGroups();
			} else if (!cityPicked) {
				requestNearGroups();
			}
			cityPicked = false;
		}
	}

	private void loadCacheNear() {
		// A cache that fails to parse is ignored, leaving the lists as they were.
		cacheNear = baseShared.getString("cache_data_cd_zb", "");
		if (!TextUtils.isEmpty(cacheNear)) {
			try {
				JSONObject jso = new JSONObject(cacheNear);
				parseGroups(jso);
			} catch (JSONException e) {
			}
		}
	}

	/** 加载我的车队 */
	final void requestMyGroups() {
		// Set first so the response is routed to the my-groups branch of doSuccessResult and
		// cached under cache_data_cd_wd.
		requestType = 1001;
		// Page 1 draws the cache at once and schedules the indicators to clear after 500 ms, even
		// when the network check below then fails.
		if (pageIndex == 1) {
			loadCacheMy();
			postLoad();
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			String uid = MyTools.getUid(baseShared);
			// The uid travels in the URL built by UrlConfig, so this list is fetched by GET,
			// whereas the city list is fetched by POST.
			httpSendGet(UrlConfig.getInstance(context).getMyMotorcadeUrl(uid));
		}
	}

	private void loadCacheMy() {
		cacheMy = baseShared.getString("cache_data_cd_wd", "");
		if (!TextUtils.isEmpty(cacheMy)) {
			try {
				JSONObject jso = new JSONObject(cacheMy);
				parseGroups(jso);
			} catch (JSONException e) {
			}
		}
	}

	/** 加载所选城市的车队 */
	final void requestNearGroups() {
		// Set first so doSuccessResult falls through to the city-list branch.
		requestType = 1002;
		if (pageIndex == 1) {
			loadCacheNear();
			postLoad();
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			// The city list is paged: pageIndex and pageSize (20) are sent as strings together
			// with the four-character city code.
			params.addBodyParameter("citycode", cityCode);
			params.addBodyParameter("pageIndex", pageIndex + "");
			params.addBodyParameter("pageSize", pageSize + "");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.cityMotorcade), params);
		}
	}

	/** 触发器，当加载缓存数据并且显示后，发送延时 */
	private void postLoad() {
		// The runnable sends message 1000 instead of acting directly, so the handler is the one
		// place where the delayed clear happens.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1000;
				handler.sendMessage(msg);
			}
		}, 500);
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// Every success re-enables the tab switcher and clears the refresh, loading and MyTools
		// dialogs before dispatching on requestType.
		radioGroup.setEnabled(true);
		MyTools.dismissDialog();
		listView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);

		if (requestType == 1001) {
			// Only page 1 is written, so the cache holds the first page of my groups.
			if (pageIndex == 1) {
				baseShared.edit().putString("cache_data_cd_wd", result).commit();
			}
			try {
				JSONObject jso = new JSONObject(result);
				parseGroups(jso);
			} catch (JSONException e) {
			}
		} else if (requestType == 1003) {
			
			// A delete that succeeds removes the long-pressed row locally instead of reloading the
			// list.
			myGroups.remove(deletePosition);
			adapter.notifyDataSetChanged();
		} else if (requestType == 1004) {
            // A quit that succeeds removes the row the same way as a delete.
            myGroups.remove(deletePosition);
			adapter.notifyDataSetChanged();
		} else {
			// The remaining value, 1002, is the city list; its page 1 is cached under
			// cache_data_cd_zb.
			if (pageIndex == 1) {
				baseShared.edit().putString("cache_data_cd_zb", result).commit();
			}
			try {
				JSONObject jso = new JSONObject(result);
				parseGroups(jso);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Parsing runs on the UI thread, since the lists it clears and refills are the ones the shown
	 * adapter holds. It refills the list of whichever tab is current, and the adapter is rebuilt
	 * afterwards. success 1
	 * replaces the list, -42 clears it only on page 1, and any other value leaves it unchanged but
	 * still redraws.
	 */
	public void parseGroups(final JSONObject jso) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int success = jso.optInt("success");
				switch (success) {
				case 1:
					if (listType == typeMy) {
						myGroups.clear();
					} else {
						nearGroups.clear();
					}
					// The current tab's list is cleared before the rows are added, so the parsed
					// page replaces what was there.
					JSONArray jsonGroups = jso.optJSONArray("motorcades");
					for (int i = 0; i < jsonGroups.length(); i++) {
						android.support.v4.util.ArrayMap<String, String> map = new android.support.v4.util.ArrayMap<String, String>();
						JSONObject group = jsonGroups.optJSONObject(i);
						map.put("id", group.optString("id"));
						map.put("name", group.optString("name"));
						map.put("count", group.optString("count"));
						map.put("enterprise", group.optString("enterprise"));
						map.put("cic", group.optString("cic"));
						if (!TextUtils.isEmpty(group.optString("longs"))
								&& !TextUtils.isEmpty(group.optString("lat"))) {
							// Coordinates are multiplied by 1E6 and stored as strings. For
							// example, 22.5 becomes "2.25E7", because Double.toString uses
							// exponent form from 10^7 upward.
							map.put("longs",
									(Double.parseDouble(group.optString("longs"))
											* 1E6 + ""));
							map.put("lat",
									(Double.parseDouble(group.optString("lat"))
											* 1E6 + ""));
						} else {
							map.put("longs", "");
							map.put("lat", "");
						}
						map.put("describes", group.optString("describes"));
						map.put("type", group.optString("type"));
						map.put("status", group.optString("status"));
						if (listType == typeMy) {
							myGroups.add(map);
						} else {
							nearGroups.add(map);
						}

					}
					break;
				case -42:// 无数据
					// pageIndex below 2 means page 1, so an empty later page keeps the rows
					// already shown.
					if (pageIndex < 2) {
						if (listType == typeMy) {
							myGroups.clear();
						} else {
							nearGroups.clear();
						}
					}
					break;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Which list gets drawn depends on listType at the moment this runs.
						fillList(listType == typeMy ? myGroups : nearGroups);
					}
				});
			}
		});

	}

	/**
	 * Builds a fresh adapter over l every time. An empty l shows the tab's own tip, dw_null_tip
	 * for my groups or dw_null_tip2 for the city list, while a null l hides the tip.
	 */
	private void fillList(List<android.support.v4.util.ArrayMap<String, String>> l) {
		adapter = new GroupListAdapter(context, l, listType);
		loadingLayout.setVisibility(View.GONE);
		if (l != null && l.size() == 0) {
			emptyTip.setVisibility(View.VISIBLE);
			if (listType == 0) {
				emptyTip.setText(getString(R.string.dw_null_tip));
			} else {
				emptyTip.setText(getString(R.string.dw_null_tip2));
			}
		} else {
			emptyTip.setVisibility(View.GONE);
		}
		listView.setAdapter(adapter);
	}

	@Override
	public void doFail() {
		listView.setVisibility(View.VISIBLE);
		radioGroup.setEnabled(true);
		MyTools.dismissDialog();
		if (listType == 0) {
			fillList(myGroups);
		} else {
			fillList(nearGroups);
		}
		listView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void dismissDialog() {
		listView.setVisibility(View.VISIBLE);
		radioGroup.setEnabled(true);
		super.dismissDialog();
		MyTools.dismissDialog();
		if (listType == 0) {
			fillList(myGroups);
		} else {
			fillList(nearGroups);
		}
		if (requestType == 1001
				|| requestType == 1002) {
			listView.onRefreshComplete();
			loadingLayout.setVisibility(View.GONE);
		}
	}
	
	/** 删除车队 */
	protected void deleteGroup(String mid) {
		// Sends the group id as id. When it succeeds, doSuccessResult removes the row at
		// deletePosition.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestType = 1003;
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("id", mid);

			showProgressDialog(getString(R.string.dialog_gj_delete));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.deleteMotorcade), params);
		}
	}

	/** 退出车队 */
	protected void quitGroup(String mid) {
		// Unlike delete, the group id is sent as mid, and the progress dialog is MyTools' rather
		// than BaseActivity's.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestType = 1004;
			String uid = MyTools.getUid(baseShared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("mid", mid);
			MyTools.showProgressDialog(context, getString(R.string.dialog_no_apply));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.quitMUser), params);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == cityRequestCode && resultCode == 101) {
			cityCode = data.getStringExtra("cityCode");
			// Codes longer than four characters are cut to four, for example 440305 becomes 4403,
			// the same form a location fix yields.
			if(cityCode.length() > 4) {
				cityCode = cityCode.substring(0, 4);
			}
			LogUtil.i("groupCode", "城市代码：" + cityCode);
			
			String name = data.getStringExtra("cityName");
			locText.setText(getString(R.string.tv_city) + name);
			
			// The city list reloads only if it is showing; otherwise the new code is used the next
			// time that tab loads.
			pageIndex = 1;
			if (listType == typeNear) {
				requestNearGroups();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right1:
			popupWindow.showAsDropDown(btnRight, -10, 15);
			break;
		case R.id.tv_select_city:
			// Set before the picker opens so that the onResume following its return does not issue
			// a second city request.
			cityPicked = true;
			Intent intent = new Intent(context, WheelActivity.class);
			intent.putExtra("type", 4);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, cityRequestCode);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.tv_re_location:
			// Shows a progress dialog and restarts updates. The next fix updates the label and, if
			// the city tab is showing, reloads it.
			MyTools.showProgressDialog(context, getString(R.string.dialog_loading));
			locText.setText(R.string.tv_city_loc);
			startLocation();
			break;
		case R.id.ll_tjsb:
			if(popupWindow != null) {
				popupWindow.dismiss();
			}
			// The create screen receives the located city name, the current city code and the
			// located address as prefill.
			Intent it = new Intent(context, AddNewGroupActivity.class);
			it.putExtra("type", 1);
			it.putExtra("city", cityName);
			it.putExtra("cityCode", cityCode);
			it.putExtra("address", address);
			startActivity(it);
			break;
		case R.id.ll_shouq:
			if(popupWindow != null) {
				popupWindow.dismiss();
			}
			Intent it2 = new Intent(context, SearchActivity.class);
			it2.putExtra("type", 0);
			it2.putExtra("adcode", cityCode);
			it2.putExtra("cityName", cityName);
			startActivity(it2);
			break;
		}
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			android.support.v4.util.ArrayMap<String, String> item = (android.support.v4.util.ArrayMap<String, String>) parent
					.getItemAtPosition(position);
			String status = item.get("status");
			
			if (item != null) {
				Intent intent = new Intent(context, BikeGroupDetailActivity.class);
				intent.putExtra("mid", item.get("id"));
				// The city tab always opens details with type "-1"; my tab passes the row's own
				// type.
				if(listType == typeNear) {
					intent.putExtra("type", "-1");
				} else {
					intent.putExtra("type", item.get("type"));
				}
				intent.putExtra("status", status);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long press acts only on my tab, and returns true in every case so the press is consumed.
		if (listType != 1) {
			android.support.v4.util.ArrayMap<String, String> item = (android.support.v4.util.ArrayMap<String, String>) parent
					.getItemAtPosition(position);
			deletePosition = position - 1;
			String status = item.get("status");
			final String type = item.get("type");
			final String groupId = item.get("id");
			// Rows with status "0" get the delete prompt; otherwise rows of type "100" get the
			// quit prompt; any other row shows nothing.
			if (status.equals("0") || type.equals("100")) {
				String content = "";
				if (status.equals("0")) {
					content = getString(R.string.btn_text_del_group_tip);
				} else if (type.equals("100")) {
					content = getString(R.string.btn_text_noapply_tip);
				}
				final String text = content;
				
				ConfirmDialog dialog = new ConfirmDialog(context, text, getString(R.string.btn_text_cancle), getString(R.string.btn_text_yes), new ConfirmDialog.Action1() {
					@Override
					public void onClick1() {
						// Confirm sends a quit for type "100" and a delete for every other type.
						if(type.equals("100")) {
							quitGroup(groupId);
						} else {
							deleteGroup(groupId);
						}
					}
				});
				dialog.show();
			}
		}
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// An empty adcode falls back to 4403; otherwise its first four characters are kept, so
			// 440305 gives 4403.
			cityCode = TextUtils.isEmpty(aMapLocation.getAdCode()) ? "4403"
					: aMapLocation.getAdCode().substring(0, 4);
			cityName = aMapLocation.getCity();
			address = aMapLocation.getAddress();
			String province = aMapLocation.getProvince();
			// Updates stop only once a city name arrives. Until then the default label stays and
			// fixes keep arriving.
			if (!TextUtils.isEmpty(cityName)) {
				String s = new StringBuilder(getString(R.string.tv_city)).append(
						province).append("·").append(cityName).toString();
				locText.setText(s);
				stopLocation();
			} else {
				locText.setText(getString(R.string.tv_city_loc_default));
			}
			// Every non-null fix reloads page 1 of the city tab when that tab is showing.
			if(listType == typeNear){
				pageIndex = 1;
				requestNearGroups();
			}
		}
	}

	@Override
	public void onPause() {
		stopLocation();
		super.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onResume() {
		// loadData runs before super.onResume, both on first start and on each return to this
		// screen.
		loadData();
		super.onResume();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	private void startLocation() {
		locationManager = LocationManagerProxy.getInstance(context);
		// Asks AMap's lbs provider for updates with a 10-second interval and a 10-metre distance,
		// delivered to onLocationChanged.
		locationManager.requestLocationUpdates(
				"lbs", 10 * 1000, 10, this);
	}

	private void stopLocation() {
		// A null manager is skipped, so calling stop again after a stop does nothing.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

}
