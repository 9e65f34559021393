/*
 * Shows a pull-to-refresh list of stores and asks the server for either the user's own list or a
 * city list, depending on the current mode. Each request records its kind in requestType before it
 * is sent, and doSuccessResult and dismissDialog branch on that value when a response or dialog
 * close arrives. Parsing of list responses is handed to a background thread through parseStores,
 * and onLoadComplete redraws the list for the current mode. A location listener fills in the city
 * code, city and address that later city-list requests and launched screens carry. Long-pressing
 * an item can lead to a delete or quit request, and its success removes that row locally.
 */
package com.privibex.mobile.activity.v5new;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v3new.chedui.AddNewGroupActivity;
import com.privibex.mobile.activity.v4new.SearchActivity;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.adapter.StoreListAdapter;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeStoreListActiviey extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener,
		TextView.OnEditorActionListener, AMapLocationListener {
	/**
	 * Rows shown in mode 0; delete and quit responses in that mode remove from this list.
	 */
	List<HashMap<String, String>> storeList = new ArrayList<HashMap<String, String>>();
	/**
	 * Rows shown in every mode other than 0, including the search mode 2.
	 */
	List<HashMap<String, String>> nearbyList = new ArrayList<HashMap<String, String>>();
	PullToRefreshListView listView;
	LinearLayout loadingLayout;
	TextView emptyTipView;
	RadioGroup tabGroup;
	 
	Button rightButton;
	private RelativeLayout topLayout;
	private ImageView backButton;
	private TopPopupWindow menuDialog;

	private LocationManagerProxy locationManager;
	RelativeLayout searchLayout;
	private EditText searchEdit;

	/**
	 * Sent as the city code until a location fix or a returned city result replaces it.
	 */
	private String cityCode = "4403";
	/**
	 * A result for this request code is handled only when it comes back with code 101 (this value
	 * plus one).
	 */
	private final int cityRequestCode = 100;
	private final int modeDefault = 0;
	private final int modeNear = 1;
	/**
	 * Always reset to 1 before a new city-list load; it is sent as text together with pageSize,
	 * for example "1" and "20".
	 */
	int pageIndex = 1;
	int pageSize = 20;
	/**
	 * Besides this default, onCreate reads the mode from the "type1" extra, and the menu items set
	 * it to 1 or 2.
	 */
	int mode = 0;// 0，默认；1，附近；2，搜索
	/**
	 * Set by a long press and used later, when a delete or quit request succeeds, to remove that
	 * row from the current mode's list.
	 */
	private int selectedPosition;// 长按选中的item的位置，用于删除操作
	private StoreListAdapter storeAdapter;
	// 1001:我的车队；1002:城市车队；1003:解散车队；1004:退出车队
	int requestType;
	/**
	 * While true, the next loadData in a non-zero mode skips the city-list reload; loadData clears
	 * it after each load attempt made with a network.
	 */
	private boolean skipLoad;

	@SuppressLint("HandlerLeak")
	Handler handler = new StoreHandler(this);
	private String city = "";
	private String address = "";

	/**
	 * Unhides the list, re-enables the tabs and stops the refresh spinner before branching on
	 * requestType. A result that is not valid JSON is dropped without any change to the list.
	 */
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		listView.setVisibility(View.VISIBLE);
		tabGroup.setEnabled(true);
		MyTools.dismissDialog();
		listView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);

		if (requestType == 1001) {
			JSONObject jobj;
			try {
				jobj = new JSONObject(result);
				parseStores(jobj);
			} catch (JSONException e) {

			}
		} else if (requestType == 1003) {
			(mode == 0 ? storeList : nearbyList).remove(selectedPosition);
			// Removes the long-pressed row from the current mode's list before the refresh; mode 0
			// selects storeList and every other mode selects nearbyList.
			storeAdapter.notifyDataSetChanged();
		} else if (requestType == 1004) {
			(mode == 0 ? storeList : nearbyList).remove(selectedPosition);
			storeAdapter.notifyDataSetChanged();
		} else {
			// City-list and search responses (type 1002) fall through to this branch and are
			// parsed like type 1001.
			JSONObject jobj;
			try {
				jobj = new JSONObject(result);
				parseStores(jobj);
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Runs on dialog close whatever the request type, so the current mode's list is always
	 * redrawn. The refresh spinner and loading view are cleared only for list loads (1001, 1002).
	 */
	@Override
	protected void dismissDialog() {
		listView.setVisibility(View.VISIBLE);
		tabGroup.setEnabled(true);
		super.dismissDialog();
		MyTools.dismissDialog();

		if (mode == 0) {
			showStores(storeList);
		} else {
			showStores(nearbyList);
		}

		if (requestType == 1001
				|| requestType == 1002) {
			listView.onRefreshComplete();
			loadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the current mode's list and ends any pull-to-refresh in progress.
	 */
	public void onLoadComplete() {
		listView.setVisibility(View.VISIBLE);
		tabGroup.setEnabled(true);

		MyTools.dismissDialog();
		if (mode == 0) {
			showStores(storeList);
		} else {
			showStores(nearbyList);
		}

		listView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Builds a new adapter for each call so that it picks up the current mode.
	 */
	private void showStores(List<HashMap<String, String>> list) {
		storeAdapter = new StoreListAdapter(context, list, mode);
		loadingLayout.setVisibility(View.GONE);
		// A null list skips this check and falls to the branch that hides the tip.
		if (list != null && list.size() == 0) {
			emptyTipView.setVisibility(View.VISIBLE);
			if (mode == 0) {
				emptyTipView.setText(getString(R.string.dw_null_tip));
			} else {
				emptyTipView.setText(getString(R.string.dw_null_tip2));
			}
		} else {
			emptyTipView.setVisibility(View.GONE);
		}
		listView.setAdapter(storeAdapter);
	}

	/**
	 * 在子线程中解析车队数据
	 * 
	 * @param data
	 */
	public void parseStores(final JSONObject data) {
		// Each call starts its own thread, so overlapping responses are parsed at the same time.
		new Thread(new ParseRunnable(this,data)).start();
	}

	/**
	 * Finds the views and wires their listeners, and binds an initial adapter to the empty mode-0
	 * list so the list view has an adapter before any load.
	 */
	private void initViews() {
		menuDialog = new TopPopupWindow(context, this, false, R.layout.d_main);
		menuDialog.getFirstItem().setText(R.string.tv_create_group);
		
		menuDialog.getSecondItem().setText(R.string.tv_search_group);

		tabGroup = (RadioGroup) findViewById(R.id.rd);
		searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
		
		backButton = (ImageView) findViewById(R.id.btn_back);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);

		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		rightButton = (Button) findViewById(R.id.btn_right1);
		
		backButton.setOnClickListener(this);

		emptyTipView = (TextView) findViewById(R.id.tv_tip);
		searchEdit = (EditText) findViewById(R.id.et_search);
		rightButton.setOnClickListener(this);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);
		// Only pulling down from the top triggers the refresh listener.
		listView.setMode(Mode.PULL_FROM_START);
		listView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.listview_load_more));
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.listview_loading));
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.listview_load_over));
		listView.setOnRefreshListener(new RefreshListener(this));
		tabGroup.setOnCheckedChangeListener(new CheckedChangeListener(this));
		searchEdit.setOnEditorActionListener(this);
		storeAdapter = new StoreListAdapter(context, storeList, mode);
		listView.setAdapter(storeAdapter);
		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setFooterDividersEnabled(true);
	}

	/**
	 * The right button's target depends on the mode: mode 0 opens the add-store screen, mode 1
	 * opens the map, and mode 2 does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right1:
			if (mode == 0) {
				Intent bikeShopLita = new Intent(context,AddStoreActivity.class);
				startActivity(bikeShopLita);
			}else if (modeNear == mode) {
				Intent bikeShopLita = new Intent(context,BikeStroeMapActivity.class);
				startActivity(bikeShopLita);
			}
			break;
		// Switches to mode 1 so that, on return, onResume reloads the city list. The last location
		// values are passed to the create screen.
		case R.id.ll_tjsb:
			mode = 1;
			if(menuDialog != null){
				menuDialog.dismiss();
			}
			
			Intent creatIntent1 = new Intent(context, AddNewGroupActivity.class);
			creatIntent1.putExtra("type", 1);
			creatIntent1.putExtra("city", city);
			creatIntent1.putExtra("cityCode", cityCode);
			creatIntent1.putExtra("address", address);
			startActivity(creatIntent1);
			
			break;
		// Mode 2 also makes onResume reload the city list without a search key once the search
		// screen closes.
		case R.id.ll_shouq:
			mode = 2;
			if(menuDialog != null){
				menuDialog.dismiss();
			}
			
			// 搜索界面
			Intent intent = new Intent(context, SearchActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("adcode", cityCode);
			intent.putExtra("cityName", city);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Location starts before the mode is read. Checking the near tab calls the tab listener; the
	 * first load comes from onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_v5_bike_store_layout);
		 
		initViews();
		startLocation();
		mode = getIntent().getIntExtra("type1", 0);
		if (mode == 1) {
			tabGroup.check(R.id.rd_near);
		}
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	/**
	 * Returning false lets the editor's default action handling run after the search starts.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			searchStores();
			break;
		}
		return false;
	}

	public void onItemClick(AdapterView<?> adapterView, View arg1, int arg2,
			long arg3) {
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) adapterView
				.getItemAtPosition(arg2);
		// Passes the whole row map and its "id" value to the detail screen.
		startActivity(new Intent(context,BikeStoreDetailActivity.class).putExtra("data", map).putExtra("sid", map.get("id")));
	}

	public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
			int arg2, long arg3) {
		// Long presses are ignored in mode 1 and handled in modes 0 and 2.
		if (mode != 1) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> map = (HashMap<String, String>) adapterView
					.getItemAtPosition(arg2);
			// The long-click position counts the pull-to-refresh header row, so one is subtracted
			// to index the shown list; the delete and quit responses later remove the row at this
			// index.
			selectedPosition = arg2 - 1;
			String status = map.get("status");
			String applyType = map.get("type");
			String id = map.get("id");
			// A confirmation is offered only when status is "0" or type is "100". When both hold,
			// status "0" wins and the delete title is shown.
			if (status.equals("0") || applyType.equals("100")) {
				String title = "";
				if (status.equals("0")) {
					title = getString(R.string.btn_text_del_group_tip);
				} else if (applyType.equals("100")) {
					title = getString(R.string.btn_text_noapply_tip);
				}
				
				new ConfirmDialog(
						context,
						title,
						getString(R.string.btn_text_cancle),
						getString(R.string.btn_text_yes),
						new DeleteClickListener(this, applyType, id)).show();
			}
		}
		// Always consumes the long press, so no item click follows it.
		return true;
	}

	public void onLocationChanged(Location arg0) {
	}

	/**
	 * Fills in the values that city-list requests and the create screen use. Once a city name is
	 * present, updates stop after this single fix.
	 */
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// Keeps the first four digits of the area code, for example "440305" becomes "4403";
			// an empty code falls back to "4403".
			cityCode = TextUtils.isEmpty(aMapLocation.getAdCode()) ? "4403" : aMapLocation.getAdCode().substring(0, 4);
			city = aMapLocation.getCity();
			address = aMapLocation.getAddress();
			aMapLocation.getProvince();
			if (!TextUtils.isEmpty(city)) {
				stopLocation();
			} else {
				// With no city name yet, updates continue every 10 s or 10 m, and in mode 1 each
				// such fix reloads page 1 of the city list.
				if (mode == 1) {
					pageIndex = 1;
					loadStoreList("");
				}
			}
		}
	}

	/**
	 * startLocation runs only in onCreate, so once the screen is paused no later location fixes
	 * arrive.
	 */
	public void onPause() {
		stopLocation();
		super.onPause();
	}

	public void onProviderDisabled(String arg0) {
	}

	public void onProviderEnabled(String arg0) {
	}

	/**
	 * Each time the screen returns to the foreground, the list for the current mode is requested
	 * again.
	 */
	public void onResume() {
		loadData();
		super.onResume();
	}

	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * Without a network only a toast is shown; otherwise mode 0 loads the user's stores and any
	 * other mode loads the city list.
	 */
	private void loadData() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
			loadingLayout.setVisibility(View.GONE);
		} else {
			if (mode == 0) {
				loadMyStores();
			} else {
				if (!skipLoad) {
					loadStoreList("");
				}
			}
			skipLoad = false;
		}
	}

	/**
	 * 请求车队数据
	 * 
	 * @param searchKey
	 *            搜索关键字，为空时不传
	 */
	final void loadStoreList(String searchKey) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// Set before sending so that the response is parsed as a list.
			requestType = 1002;
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("citycode", cityCode);
			if (!TextUtils.isEmpty(searchKey)) {
				params.addBodyParameter("searchKey", searchKey);
			}
			// The search path does not reset pageIndex, so a search uses whatever page is current.
			params.addBodyParameter("pageIndex", pageIndex + "");
			params.addBodyParameter("pageSize", pageSize + "");
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.cityMotorcade),
					params);
		}
	}
	
	final void loadMyStores(){
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// The GET URL is built from the uid, and the response is parsed in doSuccessResult.
			requestType = 1001;
			String uid = MyTools.getUid(baseShared);
			httpSendGet(UrlConfig.getInstance(context).getMyMotorcadeUrl(uid));
		}
	}

	/**
	 * 启动定位
	 * 
	 */
	private void startLocation() {
		// Asks for updates from the "lbs" provider at most every 10000 ms or every 10 m, with this
		// activity as the listener.
		locationManager = LocationManagerProxy.getInstance(context);
		locationManager.requestLocationUpdates(
				"lbs", 10000L, 10.0F, this);
	}

	/**
	 * 停止定位
	 * 
	 */
	private void stopLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		// Clearing the field makes later calls, such as onDestroy after onPause, skip the remove
		// and destroy.
		locationManager = null;
	}

	/**
	 * 搜索车队
	 */
	private void searchStores() {
		// Hides the keyboard first, then sends the trimmed text as the search key; empty text
		// sends no key.
		DateUtils.hideSoftInput(this);
		loadStoreList(searchEdit.getText().toString().trim());
	}
	
	/**
	 * 解散车队
	 * 
	 * @param id
	 */
	protected void deleteStore(String id) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// Tells doSuccessResult to remove the row at selectedPosition rather than parse the
			// response.
			requestType = 1003;
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", MyTools.getUid(baseShared));
			params.addBodyParameter("id", id);
			showProgressDialog(getString(R.string.dialog_gj_delete));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.deleteMotorcade),
					params);
		}
	}
	
	/**
	 * 退出车队
	 * 
	 * @param id
	 */
	protected void quitStore(String id) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// Also causes a row removal on success; the store id is sent as "mid", unlike "id" for
			// delete.
			requestType = 1004;
			String uid = MyTools.getUid(baseShared);
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", uid);
			params.addBodyParameter("mid", id);
			MyTools.showProgressDialog(context, getString(R.string.dialog_no_apply));
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.quitMUser), params);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with result code 101 is handled; the new city code then reloads
		// page 1 of the city list.
		if (requestCode == cityRequestCode
				&& resultCode == cityRequestCode + 1) {
			 
			cityCode = data.getStringExtra("cityCode");
			data.getStringExtra("cityName");
			pageIndex = 1;
			loadStoreList("");
		}
	}
}
