/*
 * Loads the signed-in user's devices through two chained POST requests and shows them in a
 * pull-to-refresh list. The first response replaces globleList with the user's own devices, and
 * the second appends more entries before a new adapter gets a copy of the merged list. If the
 * merged list is empty, a WebView loads a fixed page, and any link tapped there opens in an
 * external browser. The static isUpdate flag makes the next onResume reload the user and the list.
 * Server codes 4 and 5 clear all stored login state and start LoginActivity.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.AddDoteyActivity;
import com.privibex.mobile.activity.ApplyNewsActivity;
import com.privibex.mobile.activity.CaptureActivity1;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.adapter.MyDeviceAdapter;
import com.privibex.mobile.bean.DeviceBean;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理界面
 */
@SuppressLint("NewApi")
public class DoteyManageFragment extends Fragment implements View.OnClickListener {
	private UserBean user;
	private Context context;
	@ViewInject(R.id.webview)
	private WebView webview;
	/**
	 * Appended to the app's files directory; showNullView uses the result as both the WebView
	 * database path and the app cache path.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	private final String url = "http://www.vendor.example//use/AS0/shebei_add.html";
	@ViewInject(R.id.btn_back1)
	private ImageView btn_back;
	@ViewInject(R.id.btn_right1)
	private Button btn_right;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.text_info)
	private TextView text_info;
	@ViewInject(R.id.pb_icon)
	private ProgressBar pb_icon;
	@ViewInject(R.id.btn_refresh)
	public static Button btn_refresh;
	private SharedPreferences shared;

	@ViewInject(R.id.listview)
	private PullToRefreshListView mPullRefreshListView;
	private TopPopupWindow tipPop;
	private HttpHandler<String> httpHandler;
	private HttpUtils httpUtils;
	private View currentView;

	// 自定义方法，设置fragment的布局参数params
	public void setCurrentViewPararms(FrameLayout.LayoutParams params) {

		// currentView is assigned only in onCreateView, so calling this earlier throws
		// NullPointerException.
		currentView.setLayoutParams(params);

	}

	// 自定义方法，获取fragment的布局参数params
	public FrameLayout.LayoutParams getCurrentViewParams() {

		// Returns null if no params are assigned yet, and throws ClassCastException if they are
		// another LayoutParams subclass.
		return (FrameLayout.LayoutParams) currentView.getLayoutParams();

	}

	@Override
	public void onAttach(Activity activity) {

		context = activity;
		// The "is_nologin" preferences file holds the login flag read by onClick1 and the isLoad
		// flag that onResume resets.
		shared = context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		super.onAttach(activity);
	}

	/**
	 * Read from the arguments in onCreateView; the value 2 opens AlarmActivity right away.
	 */
	private int flag;
	/**
	 * Static, so other code can set it to force a reload in the next onResume, which sets it back
	 * to false.
	 */
	public static boolean isUpdate = false;
	private DataHelper userDb;
	/**
	 * Keeps "1" unless flag is 2, when the "imei" argument replaces it.
	 */
	private String imei = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		currentView = inflater.inflate(R.layout.a_dotey_manage_layout,
				container, false);

		// getArguments() must be non-null here; a missing "flag" key gives 0, which skips the
		// alarm branch.
		flag = getArguments().getInt("flag");
		// Must run before getDeviceList, which uses httpUtils and mPullRefreshListView created
		// here.
		initView();
		userDb = new DataHelper(context);
		user = userDb.getUserInfo();
		getDeviceList();
		// Cleared after the fetch so the onResume that follows creation does not start a second
		// load.
		isUpdate = false;
		// AlarmActivity is started while the list request is still in flight, so the list fills
		// behind it.
		if (flag == 2) {
			imei = getArguments().getString("imei");
			Intent intent = new Intent(context, AlarmActivity.class);// 报警
			intent.putExtra("imei", imei);
			context.startActivity(intent);

		}
		return currentView;
	}

	/**
	 * Find the Views in the layout
	 */
	private void initView() {
		// This fragment is the popup's click listener; onClick's ll_tjsb, ll_shouq, ll_sao and
		// ll_more cases dismiss tipPop before starting their screens.
		tipPop = new TopPopupWindow(getActivity(), this, false);
		httpUtils = Xutils_HttpUtils.getHttpUtils(context);
		// The fields are filled here by findViewById, so their @ViewInject annotations are not
		// needed for initView to work.
		btn_back = (ImageView) currentView.findViewById(R.id.btn_back1);
		btn_right = (Button) currentView.findViewById(R.id.btn_right1);
		tv_title = (TextView) currentView.findViewById(R.id.text_title);
		webview = (WebView) currentView.findViewById(R.id.webview);
		text_info = (TextView) currentView.findViewById(R.id.text_info);
		btn_refresh = (Button) currentView.findViewById(R.id.btn_refresh);
		pb_icon = (ProgressBar) currentView.findViewById(R.id.pb_icon);
		mPullRefreshListView = (PullToRefreshListView) currentView
				.findViewById(R.id.listview);

		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);

		btn_back.setImageResource(R.drawable.v1_caidan);// 菜单
		btn_right.setBackgroundResource(R.drawable.tianjia_v1);

		tv_title.setText("设备管理");
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// With no network, the refresh header is closed at once and no request is
						// sent.
						if (!NetworkUtils.isNetworkAvailable(context)) {// 如果网络不可用
							mPullRefreshListView.onRefreshComplete();
							return;
						}

						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(context
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// The refresh header is closed later, in the request callbacks inside
						// getDeviceList.
						getDeviceList();
					}
				});
	}

	@OnClick({ R.id.btn_back1, R.id.btn_right1, R.id.btn_refresh })
	private void onClick1(View v) {
		// Unlike onClick, this handler shows the popup from btn_right1 only when the stored
		// is_nologin flag is true.
		switch (v.getId()) {
		case R.id.btn_back1:
			MainActivityforv1.mSlidingMenu.toggle();
			break;
		case R.id.btn_right1:
			SharedPreferences preferences = getActivity()
					.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
			boolean is_nologin = preferences.getBoolean("is_nologin", false);
			if (is_nologin) {
				tipPop.showAsDropDown(btn_right, -10, 15);
			}

			break;
		case R.id.btn_refresh:
			text_info.setText("数据加载中,请稍候...");
			pb_icon.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.GONE);
			getDeviceList();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isLoad is set to true just before an external browser is opened; here it is only cleared
		// on return.
		boolean isload = shared.getBoolean("isLoad", false);
		if (isload) {
			shared.edit().putBoolean("isLoad", false).commit();
		}
		// A new DataHelper rereads the stored user, so a login change made on another screen is
		// picked up before fetching.
		if (isUpdate) {
			userDb = new DataHelper(context);
			user = userDb.getUserInfo();
			getDeviceList();
			isUpdate = false;
		}
	}

	public void getDeviceList() {

		// Only a toast is shown; the request is still sent, and its onFailure updates the status
		// views.
		if (!NetworkUtils.isNetworkAvailable(context)) {// 如果网络不可用
			MyTools.showToast(context, getString(R.string.net_tip));
		}

		if (user != null) {
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
					Privibex_url.findDeviceUrl(user.getUid() + ""),
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							text_info.setText(getString(R.string.error_server));
							pb_icon.setVisibility(View.GONE);
							mPullRefreshListView.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {

							// The header closes now, although the second request is still pending;
							// the list itself changes only when getDeviceList2 returns.
							getJsonData(arg0.result);
							mPullRefreshListView.onRefreshComplete();
						}
					});
		} else {
			// With no user, a MyDeviceAdapter built from null replaces the list and no request is
			// made.
			mPullRefreshListView.setAdapter(new MyDeviceAdapter(context, null));
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPause() {
		// Only the latest request can be cancelled, because getDeviceList2 overwrites httpHandler
		// when it sends the second request.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		super.onPause();
	}

	/**
	 * Holds the merged list that parseJson starts and parseJson2 extends; each adapter receives a
	 * copy of it.
	 */
	List<DeviceBean> globleList;

	private void getJsonData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// A missing or non-integer "code" throws JSONException, which is caught below, so no
			// message is shown.
			int code = jsonObject.getInt("code");
			if (code == 0) {
				// The adapter on screen holds its own copy, so clearing globleList leaves the
				// shown rows in place until a new adapter is set. Code 0 starts a chain: this list is
				// replaced by the user's own devices, then getDeviceList2 appends the second list
				// to it.
				if (globleList != null) {
					globleList.clear();
				}
				globleList = parseJson(jsonObject);
				getDeviceList2();

			} else {
				// Codes -1, 1 and 2 show a toast, 4 and 5 log out, and any other non-zero code is
				// ignored; in every case the second request is skipped.
				switch (code) {
				case -1:
					MyTools.showToast(context, "系统繁忙，请重试！");
					break;
				case 1:
					MyTools.showToast(context, "请求失败,请重试！");
					break;
				case 2:
					MyTools.showToast(context, "请求参数有误，请重试！");
					break;

				case 4:
				case 5:
					loginout();
					break;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the static Privibex_constant values and the "is_nologin" preferences to their
	 * signed-out defaults, closes all tracked activities, and then opens LoginActivity.
	 */
	private void loginout() {
		// 退出登录
		MyTools.showToast(context, getString(R.string.logout));
		userDb.delUserInfo();
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0.0d;
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		// The cached bitmap string is cleared, and GC is requested, only when it was not already
		// empty.
		if (!Privibex_constant.bitmap.equals("")) {
			Privibex_constant.bitmap = "";
			System.gc();
		}
		ActivityTaskManager.getInstance().closeAllActivity();
		SharedPreferences.Editor editor = context.getSharedPreferences("is_nologin",
				Context.MODE_PRIVATE).edit();
		editor.putBoolean("is_nologin", false);
		editor.putString("token", "");
		editor.putInt("cs", 0);
		editor.putString("uid", "001");
		editor.putLong("ys", 0);
		editor.putFloat("zlc", 0.0f);
		editor.putString("weight", "50");
		editor.putString("icon_head", "");
		editor.commit();
		// 点击取消按钮
		MenuFragment.rl_qx.performClick();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Each element's "id" fills both the string imei and the int eid: {"id":12} gives imei "12"
	 * and eid 12. Missing fields give "" or 0. Any exception stops the loop, and the entries read
	 * so far are returned.
	 */
	private List<DeviceBean> parseJson(JSONObject jsonObject) {
		List<DeviceBean> list = new ArrayList<DeviceBean>();
		if (list != null) {
			list.clear();
		}
		try {
			JSONArray jsonObjs = jsonObject.getJSONArray("response");
			String imei, name, serialNo, phone, type, date, activateDate, alarmPhone, status;
			DeviceBean deviceBean;
			int eid;
			for (int i = 0; i < jsonObjs.length(); i++) {
				JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
				imei = jsonObj.optString("id");
				serialNo = jsonObj.optString("serialNo");
				phone = jsonObj.optString("phone");
				type = jsonObj.optString("type");
				date = jsonObj.optString("date");
				activateDate = jsonObj.optString("activateDate");
				alarmPhone = jsonObj.optString("alarmPhone");
				status = jsonObj.optString("status");
				name = jsonObj.optString("name");
				eid = jsonObj.optInt("id");
				deviceBean = new DeviceBean(imei, name, serialNo, phone, type,
						date, activateDate, alarmPhone, status, eid, false, "0");

				list.add(deviceBean);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/***
	 * 获取全部设备列表
	 */
	public void getDeviceList2() {
		// Called only from getJsonData after the first response parsed, and that request is sent
		// only when user is non-null.
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST,
				Privibex_url.findAllDeviceURL(user.getUid() + ""),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Unlike the first request, this handler does not close the refresh
						// header, because the first onSuccess already closed it.
						text_info.setText(getString(R.string.error_server));
						pb_icon.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						getJsonData2(arg0.result);
						LogUtils.d("------ ++" + arg0.result);
						System.out.println(" ------------- " + arg0.result);
					}
				});
	}

	private void getJsonData2(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			if (code == 0) {// 请求成功
				List<DeviceBean> list = parseJson2(jsonObject);

				// list is globleList itself, so it is non-empty if either response had entries.
				if (list != null && list.size() > 0) {
					webview.setVisibility(View.GONE);
				} else {
					// The placeholder page appears only when both responses together gave no
					// devices.
					showNullView();
				}
				mPullRefreshListView.setAdapter(new MyDeviceAdapter(context,
						new ArrayList<DeviceBean>(list)));
				text_info.setVisibility(View.GONE);
				pb_icon.setVisibility(View.GONE);
				btn_refresh.setVisibility(View.GONE);

			} else {
				switch (code) {
				case -1:
					MyTools.showToast(context, "系统繁忙，请重试！");
					break;
				case 1:
					MyTools.showToast(context, "请求失败,请重试！");
					break;
				case 2:
					MyTools.showToast(context, "请求参数有误，请重试！");
					break;
				// Code 201 is handled only for the second request.
				case 201:
					MyTools.showToast(context, "设备不存在！");
					break;

				default:
					break;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Entries come from a nested "device" object, but eid comes from the outer element:
	 * {"id":7,"device":{"id":"12"}} gives imei "12" and eid 7. Each entry is marked not mine and
	 * appended to globleList.
	 */
	private List<DeviceBean> parseJson2(JSONObject jsonObject) {
		try {
			// A missing "response" throws JSONException, which is caught below, so globleList is
			// returned unchanged.
			JSONArray jsonObjs = jsonObject.getJSONArray("response");
			if (jsonObjs == null) {
				return globleList;
			}
			String imei, name, serialNo, phone, type, date, activateDate, alarmPhone, status;
			DeviceBean deviceBean;
			int eid;
			JSONObject jsonObj, deviceObj;
			for (int i = 0; i < jsonObjs.length(); i++) {
				jsonObj = (JSONObject) jsonObjs.opt(i);
				// An element without "device" throws here, and the remaining elements are skipped.
				deviceObj = jsonObj.getJSONObject("device");
				imei = deviceObj.optString("id");
				serialNo = deviceObj.optString("serialNo");
				phone = deviceObj.optString("phone");
				type = deviceObj.optString("type");
				date = deviceObj.optString("date");
				activateDate = deviceObj.optString("activateDate");
				alarmPhone = deviceObj.optString("alarmPhone");
				status = deviceObj.optString("status");
				name = deviceObj.optString("name");
				eid = jsonObj.optInt("id");
				deviceBean = new DeviceBean(imei, name, serialNo, phone, type,
						date, activateDate, alarmPhone, status, eid, false, "0");
				deviceBean.setMine(false);
				System.out.println("  ---- -- eidsss   " + eid);
				globleList.add(deviceBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return globleList;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showNullView() {
		webview.setVisibility(View.VISIBLE);

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		if (NetworkUtils.isNetworkAvailable(context)) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}
		settings.setPluginsEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		settings.setSupportZoom(true); // 支持缩放

		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		String appCachePath = context.getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;

		settings.setDatabasePath(appCachePath);

		settings.setAppCachePath(appCachePath);
		settings.setAppCacheEnabled(true);
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webview.requestFocusFromTouch();
		webview.loadUrl(url);
		// The client is set after loadUrl. Each link the page tries to open goes to an external
		// ACTION_VIEW intent, and returning true keeps the WebView on the current page.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Set before leaving, so onResume can reset it when the user comes back.
				shared.edit().putBoolean("isLoad", true).commit();
				// 加载浏览器
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Starts the browser in a new task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back1:
			MainActivityforv1.mSlidingMenu.toggle();
			break;
		case R.id.btn_right1:
			if (tipPop != null)
				tipPop.showAsDropDown(btn_right, -10, 15);
			break;
		case R.id.btn_refresh:
			text_info.setText("数据加载中,请稍候...");
			pb_icon.setVisibility(View.VISIBLE);
			btn_refresh.setVisibility(View.GONE);
			getDeviceList();
			break;
		case R.id.ll_tjsb:
			if (tipPop != null) {
				tipPop.dismiss();
			}
			Intent addDotey = new Intent(context, AddDoteyActivity.class);
			addDotey.putExtra("flag", "add");
			context.startActivity(addDotey);
			break;
		case R.id.ll_shouq:
			if (tipPop != null) {
				tipPop.dismiss();
			}
			Intent sqDotey = new Intent(context, ApplyNewsActivity.class);
			sqDotey.putExtra("imei", "");
			startActivity(sqDotey);
			break;
		case R.id.ll_sao:
			if (tipPop != null) {
				tipPop.dismiss();
			}
			Intent intent = new Intent(context, CaptureActivity1.class);
			intent.putExtra("mainIn", true);
			context.startActivity(intent);
			break;
		case R.id.ll_more:
			tipPop.dismiss();
			Uri uri = Uri
					.parse("http://shop.m.taobao.com/shop/shop_index.htm?spm=0.0.0.0&shop_id=108719867");
			// As with a WebView link, isLoad is set before the external page opens.
			shared.edit().putBoolean("isLoad", true).commit();
			Intent intents = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intents);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
