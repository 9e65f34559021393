/*
 * Lists the user's motorcades fetched from the server and lets the user open one or start creating
 * one. onResume checks the network and sends a GET through Xutils_HttpUtils, with this fragment as
 * the listener. doResultSuccess hands the body to parseJson, which builds a list of maps on a
 * worker thread and posts it to the handler. The handler swaps datas and rebuilds the adapter on
 * the thread that owns it. Pull-to-refresh repeats the same request. The add button's popup starts
 * AddNewGroupActivity with type 1 or 2, and tapping an item opens BikeGroupDetailActivity. Result
 * errors 3, 4 or 5 clear the login state and open LoginActivity.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.adapter.DuiWuAdapter;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.TopPopupWindow;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupBikeFragment extends Fragment implements XutiLRequestListener,

View.OnClickListener, AdapterView.OnItemClickListener {

	// //////////View控件定义区开头////////////////////

	private PullToRefreshListView mPullRefreshListView;
	private TextView tv_tip;
	private LinearLayout ll_loading;
	private ImageView btn_back;
	private TextView tv_title;

	private Button btn_right;

	// //////////View控件定义区结尾////////////////////

	// //////////其他变量定义区开头////////////////////
	private Xutils_HttpUtils httpUtils;
	private DuiWuAdapter adapter;
	private Context context;

	private View currentView;
	private int type;

	/**
	 * Backs the adapter; the handler replaces this reference on every successful load instead of
	 * appending to it.
	 */
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				datas.clear();
				// The parsed list replaces the old one, and getDataFromLocal then builds a fresh
				// adapter around it.
				datas = (List<HashMap<String, String>>) msg.obj;
				getDataFromLocal();
			}
		};
	};

	private TopPopupWindow tipPop;

	// //////////其他变量定义区结尾////////////////////

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		currentView = inflater.inflate(R.layout.a_v1_group_road_layout, container, false);
		initView(currentView);

		return currentView;
	}

	private void getData() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, getString(R.string.net_tip));
			ll_loading.setVisibility(View.GONE);
		} else {
			// 通过网络获得数据
			getDataFromWeb();
		}
	}

	private void getDataFromLocal() {
		adapter = new DuiWuAdapter(context, datas);
		ll_loading.setVisibility(View.GONE);
		// The empty tip appears only for a non-null, zero-length list; any rows hide it.
		if (datas != null && datas.size() == 0) {
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			tv_tip.setVisibility(View.GONE);
		}
		mPullRefreshListView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		// Fetches on every resume, so coming back from the add or detail screens reloads the list.
		getData();
		super.onResume();
	}

	/**
	 * 获取数据
	 */
	private void getDataFromWeb() {
		// Uses the static Privibex_constant.uid, which loginout resets to "001".
		httpUtils.httpSendGet(Privibex_url.findMotorcade(Privibex_constant.uid));
	}

	/**
	 * 退出登录
	 */
	private void loginout() {
		// Clears the stored user in order: the database row, then the static counters and token,
		// then all tracked activities and the "is_nologin" preferences, and finally opens
		// LoginActivity.
		MyTools.showToast(context, getString(R.string.logout));

		// 清数据库
		new DataHelper(context).delUserInfo();
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0;
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		if (!Privibex_constant.bitmap.equals("")) {
			Privibex_constant.bitmap = "";
			System.gc();
		}
		// Closes the tracked activities before LoginActivity is started, so only the login screen
		// is opened afterwards.
		ActivityTaskManager.getInstance().closeAllActivity();
		SharedPreferences sp = context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("is_nologin", false);
		edit.putString("token", "");
		edit.putInt("cs", 0);
		edit.putString("uid", "001");
		edit.putLong("ys", 0);
		edit.putFloat("zlc", 0);
		// weight is reset to "50" as a string rather than removed.
		edit.putString("weight", "50");
		edit.putString("icon_head", "");
		edit.commit();
		MenuFragment.rl_qx.performClick();
		Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
		startActivity(mainIntent);
	}

	public void parseJson(final JSONObject jsonObject) {

		// Parsing runs on a new thread, and the result goes back through the handler because views
		// may only be touched on their own thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Expects a "response" array whose elements each carry mname, desc, isjoin,
					// type, rid and mid; mname is stored under "name". If getString throws on any
					// missing key, the exception is printed, no message is sent, and the list
					// shown stays as it was.
					JSONArray jsonObjs = jsonObject.getJSONArray("response");
					int size = jsonObjs.length();
					ArrayList<HashMap<String, String>> lists = new ArrayList<HashMap<String, String>>();
					lists.clear();

					for (int i = 0; i < size; i++) {
						JSONObject job = jsonObjs.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("name", job.getString("mname"));
						map.put("desc", job.getString("desc"));
						map.put("isjoin", job.getString("isjoin"));
						map.put("type", job.getString("type"));
						map.put("rid", job.getString("rid"));
						map.put("mid", job.getString("mid"));
						lists.add(map);
					}
					Message msg = handler.obtainMessage();
					msg.obj = lists;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();

				}
			}
		}).start();

	}

	private void initView(View view) {
		// Passes this as the popup's click listener, so clicks on ll_tjsb and ll_shouq inside it
		// reach onClick.
		tipPop = new TopPopupWindow(getActivity(), this, false, R.layout.d_dw);
		httpUtils = new Xutils_HttpUtils(context, this);
		btn_back = (ImageView) view.findViewById(R.id.btn_back1);
		ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
		btn_back.setOnClickListener(this);
		btn_right = (Button) view.findViewById(R.id.btn_right1);

		tv_title = (TextView) view.findViewById(R.id.text_title);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);

		tv_title.setText("车队");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setImageResource(R.drawable.v1_caidan);

		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.tianjia_v1);
		btn_right.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		mPullRefreshListView.setOnItemClickListener(this);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label shows the abbreviated date and time of this refresh.
				String label = DateUtils.formatDateTime(context.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Completion is signalled later by onRefreshComplete in doFail, doResultFail or
				// doResultSuccess.
				getDataFromWeb();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_right1:
			// Drops the popup below btn_right, shifted 10 px left and 15 px down.
			tipPop.showAsDropDown(btn_right, -10, 15);
			break;
		case R.id.ll_tjsb:
			// type 1 (ll_tjsb) or 2 (ll_shouq) is passed as the "type" extra, so
			// AddNewGroupActivity can tell the two entries apart.
			type = 1;
			if (tipPop != null) {
				tipPop.dismiss();
			}

			Intent intent = new Intent(context, AddNewGroupActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);

			break;
		case R.id.ll_shouq:
			type = 2;
			if (tipPop != null) {
				tipPop.dismiss();
			}

			Intent intent2 = new Intent(context, AddNewGroupActivity.class);
			intent2.putExtra("type", type);
			startActivity(intent2);
			break;
		case R.id.btn_back1:
			showMenu();
			break;

		default:
			break;
		}
	}

	private void showMenu() {
		MainActivityforv1.mSlidingMenu.toggle();

	}

	@Override
	public void onDestroy() {
		if (httpUtils != null) {
			// Cancels any pending request so its callbacks don't arrive after the fragment is
			// destroyed.
			httpUtils.canclePost();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is one of the HashMaps built in parseJson. HashMap is Serializable, so it can
		// travel whole as the "data" extra.
		HashMap<String, String> bean = (HashMap<String, String>) parent.getItemAtPosition(position);
		if (bean != null) {
			Intent intent = new Intent(context, BikeGroupDetailActivity.class);
			intent.putExtra("data", bean);
			startActivity(intent);
		}
	}

	@Override
	public void doFail() {
		// Stops the refresh indicator and hides the loading view, so a failed request doesn't
		// leave either one visible.
		mPullRefreshListView.onRefreshComplete();
		ll_loading.setVisibility(View.GONE);
	}

	@Override
	public void doFail(int whichApi) {

	}

	@Override
	public void doResultFail(int errorId) {
		mPullRefreshListView.onRefreshComplete();
		ll_loading.setVisibility(View.GONE);
		// For error ids 3, 4 or 5, logout happens immediately after the indicators are cleared.
		if (errorId == 3 || errorId == 4 || errorId == 5) {
			loginout();
		}
	}

	@Override
	public void doResultSuccess(String result) {
		mPullRefreshListView.onRefreshComplete();
		ll_loading.setVisibility(View.GONE);
		try {
			// Parsing is asynchronous, so the spinner is stopped before the new rows reach the
			// list.
			parseJson(new JSONObject(result));
		} catch (JSONException e) {
		}
	}
}
