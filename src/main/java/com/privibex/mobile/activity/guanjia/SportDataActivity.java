/*
 * Shows the current user's ride history as an expandable list grouped by start-time prefix, with
 * totals for ride count, duration, mileage and average speed, and lets the user upload unsent
 * rides and delete rides. Server rides arrive through Xutils_HttpUtils in doResultSuccess and are
 * written to the local DataHelper database on a worker thread. The list is then rebuilt from that
 * database: message 1001 runs getData, which reads on another thread and posts 1000 to
 * initListData and setData. Uploads and server deletes call HttpClientUtils on worker threads and
 * post their results (2 and 1) to the same handler. Running totals live in static
 * Privibex_constant fields and are mirrored into the "is_nologin" preferences.
 */
package com.privibex.mobile.activity.guanjia;

import android.annotation.SuppressLint;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.v2new.SportDataAllActivity;
import com.privibex.mobile.adapter.SportsDataAdapter2;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.http.HttpClientUtils;
import com.privibex.mobile.myview.BadgeView;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动数据
 */
public class SportDataActivity extends ExpandableListActivity implements
		ExpandableListView.OnChildClickListener, XutiLRequestListener, AbsListView.OnScrollListener {

	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.ll_loading)
	private LinearLayout ll_loading;
	private LayoutInflater mInflater;
	// =======================控件======================
	@ViewInject(R.id.tv_number)
	private TextView tv_number;
	@ViewInject(R.id.tv_totalMileage)
	private TextView tv_totalMileage;// 总里程
	@ViewInject(R.id.tv_shichang)
	private TextView tv_shichang;
	@ViewInject(R.id.tv_aversudu)
	private TextView tv_sudu;// 平均速度
	@ViewInject(R.id.tv_is_null)
	private TextView tv_is_null;// 空数据
	@ViewInject(R.id.iv_date)
	public static ImageView iv_date;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.ib_upload_data)
	private ImageButton ib_upload;// 上传
	private PullToRefreshExpandableListView listView;
	private String str_cishu;// 运动次数
	private DataHelper dataHelper;// 轨迹数据库
	private SportsDataAdapter2 adapter;
	// 默认页
	private int pageIndex = 1;
	/**
	 * Rows requested from the server and read from the database; pull-down resets it to 50 and
	 * each pull-up adds 10. It is compared with Privibex_constant.cs to decide whether pull-up
	 * stays enabled.
	 */
	private int pageSize = 50;
	// =======================集合======================
	private List<String> groupData = new ArrayList<String>();
	/**
	 * groupData holds one start-time string per group and childData the matching list of row maps
	 * (keys date, time, mile, isup, id); both are indexed by the same group position in
	 * onChildClick and the long-press listener, so they must stay aligned.
	 */
	private List<List<HashMap<String, String>>> childData = new ArrayList<List<HashMap<String, String>>>();
	private List<SportsDataBean> list;// 全部
	/**
	 * Null until getListData first runs; upload() refuses to start while it is null.
	 */
	private List<SportsDataBean> listNotUpload;// 未上传
	// =====================================================
	private BadgeView bv;
	private Xutils_HttpUtils xhttpUtils;
	private boolean isNet = true;
	private Context context;
	private boolean isReflashing;
	/**
	 * Gates message 2 in the handler: upload() sets it just before the final item, and the handler
	 * clears it after handling one result, so results that arrive while it is false are ignored.
	 */
	private boolean flag;
	private boolean isFirstLoad = true;
	/**
	 * "001" marks no logged-in user; initData(boolean) then reads only local data instead of
	 * calling the server.
	 */
	private String uid = "001";
	private boolean isLogin;
	private int method = 1000;
	// 删除用的
	private String did;
	/**
	 * did, startDate, isupload, mile and totalTime are filled by the long-press listener for the
	 * row chosen for deletion, and are read later by the confirm callback and by getPaseData2 when
	 * the server answers.
	 */
	private String startDate;
	private String isupload;// 是否上传
	private String mile = "0.0";// 里程
	private String totalTime = "0";// 时长
	private boolean isChildClick;
	// =======================================================
	private DecimalFormat df1 = new DecimalFormat("##0.00");
	// ====================================================
	private int pos = 0;
	/**
	 * The adapter is created and attached only on the first setData; later calls just notify it of
	 * changes.
	 */
	private boolean isFirst = true;// 是否是第一次加载
	private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";
	private int firstVisible;
	// 浮动悬浮头
	private FrameLayout indicatorGroup;
	// 悬浮头的高度
	private int indicatorGroupHeight;
	/**
	 * Group currently drawn in the floating header; -1 means none is bound yet, so onScroll
	 * rebinds on the next scroll.
	 */
	private int indicatorGroupId = -1;
	/**
	 * Set by onPause and onBackPressed; while true the handler drops every message, so worker
	 * threads that finish late do not touch the UI.
	 */
	private boolean isColse;

	// 处理数据的handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Message codes: 1 is a server delete result, 2 an upload result, 1000 means the database
		// has been read, and 1001 means the server data has been stored.
		@Override
		public void handleMessage(Message msg) {
			// Any pending progress dialog is closed for every message, including ones dropped
			// because the screen is closing.
			MyTools.dismissDialog();
			if (!isColse) {
				switch (msg.what) {
				case 1:
					getPaseData2(msg.obj.toString());
					MyTools.dismissDialog();
					break;
				case 1000:
					initListData();
					setData();
					break;
				case 1001:
					getData();
					break;
				case 2:
					if (flag) {
						MyTools.dismissDialog();
						String resu = msg.obj.toString();
						// An empty result means initGJData found no track points, so nothing was
						// posted for that ride.
						if (TextUtils.isEmpty(resu)) {
							MyTools.showToast(context, "该条数据无效，建议删除");
							flag = false;
							return;
						}
						getJsonData2(msg.obj.toString());
						flag = false;
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Local row id of the ride being uploaded; set by initData(SportsDataBean) and used to mark
	 * that row as uploaded after a successful response.
	 */
	private int sprot_id = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sport_data_layout);
		context = this;
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Injection must run before initView, which reads the injected views tv_title, btn_back
		// and btn_right.
		ViewUtils.inject(this);
		initView(savedInstanceState);
		xhttpUtils = new Xutils_HttpUtils(context, this);
		// Both reads go through the preferences object held by xhttpUtils, so it must be
		// constructed first.
		isLogin = xhttpUtils.baseShared.getBoolean("is_nologin", false);
		uid = MyTools.getUid(xhttpUtils.baseShared);
		// 将Activity添加到管理器
		ActivityTaskManager.getInstance().putActivity("SportDataActivity", this);
		// indicatorGroup is used by setData and onScroll, which run only after this assignment.
		indicatorGroup = (FrameLayout) this.findViewById(R.id.topGroup);
	}

	// 加载数据
	private void initData(final boolean isShow) {
		if (isShow) {
			MyTools.showProgressDialog(context, "数据加载中...");
		}
		// Offline, only the local database is shown; the dialog is closed at once because no
		// network callback will close it.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			getData();
			if (isShow) {
				MyTools.dismissDialog();
			}
		} else if (!TextUtils.isEmpty(uid) && (!uid.equals("001"))) {
			// method = 1000 routes the response in doResultSuccess and doFail; the dialog opened
			// above is closed there.
			method = 1000;
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("id", uid);
			params.addQueryStringParameter("pageIndex", pageIndex + "");
			params.addQueryStringParameter("pageSize", pageSize + "");
			xhttpUtils.httpSendPost("http://api.ridelog.example:800/app/findPositionByMonth.action", params);
		} else {
			getData();
			if (isShow) {
				MyTools.dismissDialog();
			}
		}
	}

	protected void getJsonData2(String result) {
		int code;
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getInt("code");
			// Codes 0 and 801 both count as success, and the list is reloaded from the server
			// without a dialog.
			if (code == 0 || code == 801) {// 801：服务器已有，已标为上传，同样刷新
				initData(false);
			} else {
				switch (code) {
				case 1:
					MyTools.showToast(context, "请求失败,请重试！");
					break;
				case 2:
					MyTools.showToast(context, "请求参数有误，请重试！");
					break;
				case 5:
				// Codes 4 and 5 force a logout, which clears the stored session and returns to the
				// login screen.
				case 4:
					loginout();
					break;
				case -1:
					MyTools.showToast(context, "系统繁忙，请重试！");
					break;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录
	 */
	private void loginout() {
		// 重置uid
		MyTools.showToast(context, getString(R.string.logout));
		// Local user data is removed first; the static totals and stored preferences are then
		// reset to the guest values used elsewhere (uid "001", zero counts).
		dataHelper.delUserInfo();// 删除用户数据
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0.0;
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		if (Privibex_constant.bitmap != null) {
			Privibex_constant.bitmap = "";// 其他退出处以 "" 表示无头像，并调用 bitmap.equals("")
			System.gc();
		}
		SharedPreferences shared = context.getSharedPreferences("is_nologin",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putBoolean("is_nologin", false);
		editor.putString("token", "");
		editor.putInt("cs", 0);// 运动次数
		editor.putString("uid", "001");
		editor.putLong("ys", 0);// 运动时间
		editor.putFloat("zlc", (float) 0.0);// 总里程公里
		editor.putString("weight", "50");
		editor.putString("icon_head", "");// 头像
		editor.commit();
		// Every managed activity is closed before the login screen opens, so none keeps showing
		// the old user's data.
		ActivityTaskManager.getInstance().closeAllActivity();
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);

	}

	/**
	 * Stores the server's totals and rides locally; the return value is always null and the
	 * callers ignore it.
	 */
	private Object parseJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				JSONArray jsonObjs = jsonObject.getJSONArray("response");
				// 解析数据
				JSONObject objdata = jsonObject.getJSONObject("extra");
				Privibex_constant.cs = objdata.getInt("totalSportTimes");
				Privibex_constant.ys = objdata.getLong("totalSportTime");
				// Total mileage arrives in metres and is kept in kilometres, so 12345 becomes
				// 12.345.
				Privibex_constant.zlc = objdata.getDouble("totalMileage") / 1000;

				// Negative totals are clamped to zero before they are stored and shown.
				if (Privibex_constant.cs < 0) {
					Privibex_constant.cs = 0;
				}
				if (Privibex_constant.ys < 0) {
					Privibex_constant.ys = 0;
				}
				if (Privibex_constant.zlc < 0.0) {
					Privibex_constant.zlc = 0.0;
				}
				SharedPreferences eidtorSpts = getSharedPreferences(
						"is_nologin", Context.MODE_PRIVATE);
				SharedPreferences.Editor eidtor = eidtorSpts.edit();
				eidtor.putInt("cs", Privibex_constant.cs);
				eidtor.putLong("ys", Privibex_constant.ys);
				eidtor.putFloat("zlc", (float) (Privibex_constant.zlc));
				eidtor.commit();
				if (null != jsonObjs) {
					int length = jsonObjs.length();

					// isSportLoad becomes false, so later onResume calls read the database instead
					// of calling the server; then every uploaded row ("1") for the user is deleted
					// so the server copy replaces it.
					xhttpUtils.editor.putBoolean("isSportLoad", false).commit();
					// 全部删除，同步服务器数据
					dataHelper.delAllSportsData(Privibex_constant.uid, "1");
					for (int i = 0; i < length; i++) {
						JSONObject obj = jsonObjs.getJSONObject(i);
						// 获取每一个JsonObject对象
						int id = obj.getInt("id");

						// Metres to kilometres with two decimals, for example 12340 becomes
						// "12.34".
						double lc = (double) obj.getDouble("mileage") / 1000;
						String mileage = (df1.format(lc)) + "";

						String sportTime = obj.getString("sportTime");// 运动时长
						String stopTime = obj.getString("stopTime");// 停止时长
						// 最大速度米/秒
						double zdsd = obj.getInt("maxSpeed");
						String maxSpeed = zdsd + "";
						// 平均速度米/秒
						double pjsd = obj.getInt("avgSpeed");
						String avgSpeed = pjsd + "";
						// 卡路里
						String calories = obj.getInt("calories") + "";
						// 开始时间
						String beginDate = obj.getString("beginDate");
						// 结束时间
						String endDate = obj.getString("endDate");
						String aid = obj.getString("aid");
						// Rise and fall are joined as "rise-fall"; initData(SportsDataBean) splits
						// this string at the first '-' when uploading.
						String heiba = obj.getDouble("rise") + "-"
								+ obj.getDouble("fall");
						String altitudeRange = obj.getString("altitudeRange");// 海拔范围
						String pace = obj.getDouble("pace") + "";// 配速
						SportsDataBean dataBean = new SportsDataBean(id + "",
								uid, beginDate, endDate, mileage, sportTime,
								avgSpeed, maxSpeed, stopTime, heiba, calories,
								pace, aid, "1", altitudeRange);
						// 查数据库(开始时间，内容，结果)
						boolean flag = dataHelper.getSportDataById(beginDate,
								uid);
						// Rows are matched by start time: a new ride is inserted, and an existing
						// one is updated with the server id.
						if (!flag) {
							dataHelper.saveSportsData(dataBean);
						} else {
							dataHelper.updateSportDataById(beginDate, id + "");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// 初始化控件
	private void initView(Bundle savedInstanceState) {
		// The badge hangs on the upload button and shows how many rides are not yet uploaded.
		bv = new BadgeView(context, btn_right);
		listView = (PullToRefreshExpandableListView) findViewById(R.id.listview);
		listView.getRefreshableView().setSelector(
				android.R.color.transparent);
		listView.getRefreshableView().setOnChildClickListener(this);
		// Both directions are on: pull-down reloads, pull-up loads more; setData narrows this once
		// every ride fits.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中...");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("加载完成");

		listView.getRefreshableView().setOnItemLongClickListener(
				new QuickWayListener());

		// 加载更多回调数据
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// While isReflashing is set, the gesture ends at once without loading.
				if (isReflashing) {
					listView.onRefreshComplete();
					return;
				}
				if (listView.isHeaderShown()) {// 刷新最新数据
					pageSize = 50;
					initData(false);
					// Example: with 55 rides in total, a pageSize of 50 keeps BOTH; one pull-up
					// makes it 60, which is greater than 55, so only pull-down stays.
					if (pageSize > Privibex_constant.cs) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else if (listView.isFooterShown()) {// 加载更多
					// The server is asked for ten more rows each time, and the whole larger page
					// is read again.
					pageSize += 10;
					if (pageSize > Privibex_constant.cs) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					initData(false);
				}
				listView.onRefreshComplete();
			}

		});
		tv_title.setText("历史骑行数据");
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(R.drawable.v1_upload_white);// 上传
	}

	// 获取数据
	private void getListData() {
		// Only the first pageSize rows are listed, but every not-uploaded row is loaded so the
		// badge and upload cover all of them.
		list = dataHelper.getSportsData(1, pageSize,
				Privibex_constant.uid + "");
		listNotUpload = dataHelper.getNotUploadSportsData(Privibex_constant.uid
				+ "");
	}

	private void getData() {
		// Database reads run off the main thread; the result is handed back through message 1000
		// after a 300 ms pause.
		new Thread(new Runnable() {

			@Override
			public void run() {

				getListData();// 加载所有数据

				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1000);
			}
		}).start();
	}

	/**
	 * Rebuilds the screen from list and listNotUpload; it needs initListData to have run first so
	 * groupData and childData match list.
	 */
	private void setData() {
		if (ll_loading.getVisibility() == View.VISIBLE) {
			ll_loading.setVisibility(View.GONE);
		}
		if (pageSize > Privibex_constant.cs) {
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			listView.setMode(PullToRefreshBase.Mode.BOTH);
		}

		// All of the drawing below depends on listNotUpload having been loaded; while it is null
		// nothing is refreshed.
		if (listNotUpload != null) {
			int size = listNotUpload.size();
			if (size > 0) {
				bv.setVisibility(View.VISIBLE);
				bv.setText(size + "");
				bv.setBadgePosition(2);
				bv.setTextColor(Color.WHITE);
				bv.setBadgeBackgroundColor(Color.RED);
				bv.setTextSize(12);
				bv.show();
			} else {
				bv.setVisibility(View.GONE);
			}

			if (isFirst) {// 第一次加载
				adapter = new SportsDataAdapter2(context, groupData, childData,
						dataHelper, mInflater);
				this.setListAdapter(adapter);

				listView.getRefreshableView().setOnScrollListener(this);
				listView.getRefreshableView().setGroupIndicator(null);
				isFirst = false;
			} else {// 加载更多
				adapter.notifyDataSetChanged();

			}
			// The list jumps to the first new row after a pull-up: pageSize 60 gives position 50,
			// while a pageSize of 50 returns to the top.
			if (pageSize == 50) {
				pos = 0;
			} else {
				pos = pageSize - 10;
			}

			// At the top, the floating header is inflated fresh and its group id and height are
			// reset, so onScroll measures it again.
			if (pos == 0) {
				indicatorGroup.removeAllViews();
				mInflater.inflate(R.layout.header, indicatorGroup, true);
				
				indicatorGroupId = -1;
				indicatorGroupHeight = 0;
			}
			listView.getRefreshableView().setSelection(pos);
			// Every group is expanded, so each ride is visible without tapping a month header.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				listView.getRefreshableView().expandGroup(i);
			}
			if (list != null && list.size() > 0) {
				tv_is_null.setVisibility(View.GONE);
				// Duration is the larger of the local total and the other DataHelper total plus
				// the server seconds in Privibex_constant.ys.
				long localTime = dataHelper
						.getTotalHaoShi(false, Privibex_constant.uid + "");
				long s = dataHelper.getTotalHaoShi(isNet, Privibex_constant.uid
						+ "")
						+ Privibex_constant.ys;
				if (localTime > s) {
					s = localTime;
				}
				// Forcing at least 1 second keeps the average-speed division below from dividing
				// by zero.
				if (s <= 0) {
					s = 1;
				}
				tv_shichang.setText(MyTools.fromTimetoString(s));

				// Mileage takes the larger of the two sums in the same way, in kilometres.
				double zlcLocal = Double.parseDouble(dataHelper
						.getTotalMileage(false, Privibex_constant.uid + ""));
				double zlc = Double.parseDouble(dataHelper.getTotalMileage(
						isNet, Privibex_constant.uid + ""))
						+ Privibex_constant.zlc;
				if (zlcLocal > zlc) {
					zlc = zlcLocal;
				}
				if (zlc >= 0) {
					tv_totalMileage.setText(df1.format(zlc) + "");
				}
				// Kilometres over seconds, scaled to km/h: 12.5 km in 3600 s gives 3600 * 12.5 /
				// 3600 = 12.50 km/h.
				double speed = 3600 * zlc / s;// 求平均速度（距离 X 3600 /
												// 时间)
				if (speed < 0) {
					speed = 0;
				}
				tv_sudu.setText(PublicUtil.setSpanSize(context, df1.format(speed)
						+ "km/h", R.dimen.left_h_size, 20));
			} else {
				tv_is_null.setVisibility(View.VISIBLE);
			}
			if (listNotUpload != null) {
				// The count is the not-uploaded rides plus the server count, raised to at least
				// the number of local rows.
				int cs = listNotUpload.size() + Privibex_constant.cs;
				int lenth = dataHelper
						.getSportsData(Privibex_constant.uid + "").size();
				if (cs < lenth) {
					cs = lenth;
				}
				if (cs < 0) {
					cs = 0;
				}
				str_cishu = cs + "";
				tv_number.setText(str_cishu);
			}
		}
	}

	// 解析删除
	private void getPaseData2(String result) {
		int code;
		try {
			// Handles the server's reply to a delete of an uploaded ride; on success the local row
			// and its track points are removed too.
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getInt("code");
			if (code == 0) {
				// 删除本地数据如果是已上传
				dataHelper.delSportsDetailById(startDate);
				boolean flag = dataHelper.delSportsDataById(did);
				if (flag) {
					MyTools.showToast(this, "删除成功!");
					// 本地删除
					Privibex_constant.zlc -= Double.parseDouble(mile);
					Privibex_constant.cs -= 1;
					Privibex_constant.ys -= Long.parseLong(totalTime);
					getData();
				}
			} else {
				switch (code) {
				case 1:
					MyTools.showToast(context, "请求失败,请重试！");
					break;
				case 2:
					MyTools.showToast(context, "请求参数有误，请重试！");
					break;
				case -1:
					MyTools.showToast(context, "系统繁忙，请重试！");
					break;
				// Any code not listed above falls through to this toast.
				default:
					MyTools.showToast(context, "该数据已经上传，不要重复上传！");
					break;

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits list into groups: consecutive rows whose start times share the same first seven
	 * characters form one group, and a group is saved when the prefix changes or the last row is
	 * reached.
	 */
	private void initListData() {
		groupData.clear();
		childData.clear();
		int size = list.size();// 全部
		// 解析数据,封装成一个集合,通过有效日期区分
		String temp = "";
		List<HashMap<String, String>> child = null;
		for (int i = 0; i < size; i++) {
			SportsDataBean bean = list.get(i);
			String date = bean.getStarttime();// 开始运动时间
			String time = bean.getHaoshi();
			String id = bean.getId();
			String mile = bean.getMileage();// 里程
			String isup = bean.getIsupload();// 是否上传
			// Rows with a missing or too-short start time are skipped, but on the last index the
			// open group is still saved.
			if (TextUtils.isEmpty(date) || date.length() < 8) {
				if (i == size - 1) {
					childData.add(child);
				}
				continue;
			}
			date = date.substring(0, 7);
			// A new prefix closes the previous group and starts one whose header text is this
			// row's full start time.
			if (!temp.equals(date)) {
				// 保存之前的集合
				if (child != null) {
					childData.add(child);
				}

				// 记录当前的字符串
				// 创建一个新的集合
				child = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("date", bean.getStarttime());
				map.put("time", time);
				map.put("mile", mile);
				map.put("isup", isup);
				map.put("id", id);
				child.add(map);
				groupData.add(bean.getStarttime());
				temp = date;
			} else {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("date", bean.getStarttime());
				map.put("time", time);
				map.put("mile", mile);
				map.put("isup", isup);
				map.put("id", id);
				child.add(map);
			}
			// 最后一个item
			if (i == size - 1) {
				// Last row: the open group is saved here because no later change of prefix will
				// save it.
				childData.add(child);
			}
		}
	}

	@Override
	protected void onResume() {
		isColse = false;// onPause 时置为 true，回到本页要重新处理消息
		dataHelper = new DataHelper(this);
		// When returning from the detail screen opened by onChildClick, the reload is skipped and
		// the flag is only cleared.
		if (!isChildClick) {
			// Defaults to true, so the server is called until parseJson has stored a sync and set
			// it to false.
			isFirstLoad = xhttpUtils.baseShared.getBoolean("isSportLoad", true);
			if (isFirstLoad) {
				initData(true);
			} else {
				getData();
			}
			// For a logged-in user, DataHelper updates the user's rows and detail rows each time
			// the screen resumes.
			if (isLogin) {
				// 更新数据
				dataHelper.updateNullData(Privibex_constant.uid);
				dataHelper.updateNullDetailData(Privibex_constant.uid);
			} else {
				isChildClick = false;
			}
		} else {
			isChildClick = false;
		}
		super.onResume();
	}

	@OnClick({ R.id.btn_right, R.id.iv_date, R.id.btn_back })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// 上传
			boolean is_Login = context.getSharedPreferences("is_nologin",
					Context.MODE_PRIVATE).getBoolean("is_nologin", false);
			// Uploading needs a login; otherwise the login screen opens instead.
			if (is_Login) {
				upload();
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.iv_date:
			// 刷新
			initData(true);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * 上传
	 */
	private void upload() {
		// Shown when offline, and also when listNotUpload has not been loaded yet.
		if (!NetworkUtils.isNetworkAvailable(context) || listNotUpload == null) {
			MyTools.showToast(context, getString(R.string.net_tip));
			return;
		}
		final int size = listNotUpload.size();
		if (size > 0) {
			MyTools.showProgressDialog(context, "正在上传数据中...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Rides are posted one by one on a single worker thread, with a 500 ms pause
					// after each post.
					for (int i = 0; i < size; i++) {
						if (i == size - 1) {
							// flag is raised before the last upload so the handler processes that
							// ride's result and then refreshes the list.
							flag = true;
						}
						upLoadData(listNotUpload.get(i));
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 上传骑行数据
	 */
	private void upLoadData(SportsDataBean sportBean) {
		// The network call runs here on the worker thread; only the result string is passed to the
		// handler as message 2.
		String result = initData(sportBean);
		Message message = new Message();
		message.obj = result;
		message.what = 2;
		handler.sendMessage(message);
	}

	private String initData(SportsDataBean sportBean) {
		String aid = sportBean.getAid();
		sprot_id = Integer.parseInt(sportBean.getId());
		String mile = sportBean.getMileage();
		// Stored mileage is in kilometres and the server takes metres: "12.34" becomes 12340.
		long mileage = (long) (Double.parseDouble(mile) * 1000);
		String sportTime = sportBean.getHaoshi();// 运动时长
		String id = Privibex_constant.uid + "";
		String stopTime1 = sportBean.getStoptime();
		String[] my = stopTime1.split(":");
		int hour = Integer.parseInt(my[0]);
		int min = Integer.parseInt(my[1]);
		int sec = Integer.parseInt(my[2]);
		// Stop time is stored as "h:m:s" and sent in seconds: "01:02:03" becomes 3723.
		long stopTime = hour * 3600 + min * 60 + sec;
		// 计算获取骑行纪录次数,总时间，总里程
		double gl = Double.parseDouble(mile);
		
		// 最大速度米/秒
		long maxSpeed = (long) Double.parseDouble(sportBean.getMaxspeed());
		// 平均速度米/秒
		long avgSpeed = (long) Double.parseDouble(sportBean.getAverage());
		// 卡路里
		String calories = sportBean.getReliang();
		String fats = 120 + "";// 消耗的脂肪
		String beginDate = sportBean.getStarttime();
		// Track points are looked up by the ride's start time and the user id; without any,
		// nothing is posted and "" is returned.
		String gjData = initGJData(beginDate, id);// 轨迹数据
		String result;
		if (TextUtils.isEmpty(gjData)) {
			result = "";
		} else {
			String endDate = sportBean.getEndtime();// 结束时间
			String data_updown = sportBean.getZhifang();// 上下起伏
			// Splits the "rise-fall" string built in parseJson at its first '-'.
			String rise = data_updown.substring(0, data_updown.indexOf("-"));// 上升
			String fall = data_updown.substring(data_updown.indexOf("-") + 1);// 下降
			String altitudeRange = sportBean.getHeiba();// 海拔范围
			String pace = sportBean.getPeisu();// 配速
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", id);// 用户id Long
			map.put("mileage", mileage + "");// 里程米 Long
			map.put("sportTime", sportTime + "");// 运动时长 Long
			map.put("stopTime", stopTime + "");// 停止时长 Long
			map.put("maxSpeed", maxSpeed + "");// 最大速度米/秒 Long
			map.put("avgSpeed", avgSpeed + "");// 平均速度米/秒 Long
			map.put("calories", calories + "");// 卡路里大卡 int
			map.put("fats", fats + "");// 消耗的脂肪g int
			map.put("beginDate", beginDate + "");// 开始时间Date
			map.put("endDate", endDate + "");// 结束时间Date
			map.put("rise", rise + "");
			map.put("aid", aid + "");
			map.put("fall", fall + "");
			map.put("altitudeRange", altitudeRange + "");// 海拔范围
			map.put("pace", pace + "");// 配速
			map.put("locus", gjData);
			MyTools.addCommonParams(map);
			// Blocking POST; it must stay off the main thread, as it does in upload().
			result = HttpClientUtils.getDoPostURL(
					"http://api.ridelog.example:800/app/savePositionStatistics.action", map, "UTF-8",
					true);
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				// On success the row is marked uploaded and the static totals grow by this ride's
				// distance, duration and a count of one.
				if (code == 0 || code == 801) {
					dataHelper.updateSportDataById(beginDate, sprot_id + "");
					Privibex_constant.zlc += gl;
					Privibex_constant.cs += 1;
					Privibex_constant.ys += Long.parseLong(sportTime);
				}
			} catch (JSONException e) {

			}

		}
		return result;
	}

	/**
	 * 初始化轨迹数据
	 */
	private String initGJData(String beginDate, String uid2) {
		// 抽取GJ数据
		String str = "";
		// Builds the track as "lat,lon,mile,speed,alt" per point joined by ';'; missing values are
		// left as empty strings between the commas.
		StringBuffer sb = new StringBuffer(str);
		List<SportDetail> data = dataHelper.getSportsDetailByIds(beginDate,
				uid2, "");
		int size = data.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SportDetail detail = data.get(i);
				String lat = "";// 纬度
				String lon = "";// 经度
				String mile = "";// 里程
				String speed = "";// 速度
				String homeVal = "";// 海拔
				if (!TextUtils.isEmpty(detail.getLat())) {
					lat = detail.getLat();
				}
				if (!TextUtils.isEmpty(detail.getLon())) {
					lon = detail.getLon();
				}
				if (!TextUtils.isEmpty(detail.getTemp1())) {
					mile = detail.getTemp1();
				}
				if (!TextUtils.isEmpty(detail.getSpeed())) {
					speed = detail.getSpeed();
				}
				if (!TextUtils.isEmpty(detail.getAlt())) {
					homeVal = detail.getAlt();
				}
				String temp = lat + "," + lon + "," + mile + "," + speed + ","
						+ homeVal;
				sb.append(temp).append(";");
			}
			LogUtil.i("append", sb.toString());
			str = sb.toString();
			// Removes the trailing ';', so two points give "a,b,c,d,e;f,g,h,i,j".
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_LIST_POSITION, firstVisible);
	}

	/**
	 * 儿子节点点击
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		boolean is_Login = context.getSharedPreferences("is_nologin",
				Context.MODE_PRIVATE).getBoolean("is_nologin", false);
		if (is_Login) {
			// Makes the next onResume skip the reload when the user comes back from the detail
			// screen.
			isChildClick = true;
			String did = childData.get(groupPosition).get(childPosition)
					.get("id");
			Intent intent = new Intent(this, SportDataAllActivity.class);
			intent.putExtra("did", did);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
		}
		// The result of the base class handler is returned.
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	// 长按删除
	private class QuickWayListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int pos, long id) {

			// The row's group and child positions come from tags on the row view; a group header
			// carries INVALID_POSITION as its child tag and is not deletable.
			int groupPos = (Integer) view.getTag(R.id.tv_km);
			int childPos = (Integer) view.getTag(R.id.tv_upload);
			if (childPos != ExpandableListView.INVALID_POSITION) {
				HashMap<String, String> map = childData.get(groupPos).get(
						childPos);
				did = map.get("id");
				startDate = map.get("date");
				isupload = map.get("isup");
				mile = map.get("mile");
				totalTime = map.get("time");
				new ConfirmDialog(SportDataActivity.this, "您确定要删除该数据吗？", "确定",
						"取消", new BaseConfirmDialog.OnActionClickListener() {

							@Override
							public void onActionRight(BaseConfirmDialog dialog) {
							}

							@Override
							public void onActionLeft(BaseConfirmDialog dialog) {
								// Rides not yet uploaded ("0") are deleted only locally; uploaded
								// ones must be deleted on the server first, with the local delete
								// done in getPaseData2.
								if (isupload.equals("0")) {
									dataHelper
											.delSportsDetailById(startDate);
									boolean flag = dataHelper
											.delSportsDataById(did);
									if (flag) {
										MyTools.showToast(context, "删除成功!");
										getData();
									}
								} else {// 已上传
									// Server deletes need the network; otherwise the dialog closes
									// with a network tip.
									if (!NetworkUtils
											.isNetworkAvailable(context)) {
										MyTools.showToast(context,
												R.string.net_tip);
										return;
									}
									MyTools.showProgressDialog(context,
											"数据处理中...");
									new Thread(new Runnable() {

										@Override
										public void run() {
											// The server identifies the ride by user id and start
											// time; the reply goes to the handler as message 1.
											Map<String, String> map = new HashMap<String, String>();
											map.put(
													"id",
													dataHelper
															.getUserInfo()
															.getUid() + "");
											map.put("beginDate", startDate + "");
											MyTools.addCommonParams(map);
											String result = HttpClientUtils
													.getDoPostURL(
															"http://api.ridelog.example:800/app/deletePosition.action",
															map, "UTF-8", true);
											Message message = new Message();
											message.obj = result;
											message.what = 1;
											handler.sendMessage(message);

										}
									}).start();
								}
							}
						}).show();
			}
			return true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed so worker threads that post late do not reach a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		// iv_date is static, so it is cleared only when it still holds a view of this instance.
		if (iv_date != null && iv_date.getContext() == this) {
			iv_date = null;
		}
		if (xhttpUtils != null) {
			xhttpUtils.canclePost();
		}
		super.onDestroy();
	}

	@Override
	public void doFail() {
		// Only the list request (method 1000) opens a dialog that needs closing here.
		if (method == 1000) {
			MyTools.dismissDialog();
		}
	}

	@Override
	public void doFail(int failCode) {

	}

	@Override
	public void doResultFail(int code) {

	}

	@Override
	public void doResultSuccess(final String result) {
		// The dialog is closed on the main thread before parsing moves to a worker thread.
		MyTools.dismissDialog();
		if (method == 1000)
		{
			new Thread(new Runnable() {

				@Override
				public void run() {
					JSONObject js;
					try {
						js = new JSONObject(result);
						parseJson(js);
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
							LogUtil.d("ecp", "ecp::"+e.getMessage());
					}
					// Sent even if parsing failed, so the list is still rebuilt from whatever the
					// database holds.
					handler.sendEmptyMessage(1001);
				}
			}).start();
		}
	}

	@Override
	public void onBackPressed() {
		// Set before the base call so messages already being handled stop touching the UI.
		isColse = true;
		handler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// Together with removing messages, this stops results from reaching a paused screen;
		// onResume clears it again.
		isColse = true;
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		final ExpandableListView listView = (ExpandableListView) view;
		// 得到当前窗口第一个view的位置
		int npos = view.pointToPosition(0, 0);
		if (npos == AbsListView.INVALID_POSITION)
			return;
		// 根据这个位置得到扩展的position，可以通过ExpandableListView.getPackedPositionType(long)来判断这个位置的类型
		long pos = listView.getExpandableListPosition(npos);
		int childPos = ExpandableListView.getPackedPositionChild(pos);
		int groupPos = ExpandableListView.getPackedPositionGroup(pos);
		// When a group row itself is at the top, its height is recorded and the floating header is
		// hidden, since the real header is visible.
		if (childPos == AbsListView.INVALID_POSITION) {
			// 获得位置仅仅是一个组的View，获得这个位置的View
			View groupView = listView.getChildAt(npos
					- listView.getFirstVisiblePosition());
			indicatorGroupHeight = groupView.getHeight();
			indicatorGroup.setVisibility(View.GONE);
		} else {
			indicatorGroup.setVisibility(View.VISIBLE);
		}
		// Until a group row's height has been measured, the push-up effect cannot be computed.
		if (indicatorGroupHeight == 0) {
			return;
		}
		// 现在已经获得了当前组的位置，更新悬浮头
		if (groupPos != indicatorGroupId) {
			// The adapter binds the chosen group's data into the header view already inflated into
			// indicatorGroup.
			adapter.getGroupView(groupPos, listView.isGroupExpanded(groupPos),
					indicatorGroup.getChildAt(0), null);
			indicatorGroupId = groupPos;
			// Tapping the floating header collapses the group it currently shows.
			indicatorGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listView.collapseGroup(indicatorGroupId);
				}
			});

		}
		// Stops here while no group is bound to the floating header.
		if (indicatorGroupId == -1) {
			return;
		}
		// 获得组的显示高度，显示全部的高度
		int showHeight = indicatorGroupHeight;
		// 得到下一个ListView中的item
		int nEndPos = listView.pointToPosition(0, indicatorGroupHeight);
		// Looks at the row just below the floating header; if it belongs to another group, the
		// header is pushed up.
		if (nEndPos != AbsListView.INVALID_POSITION) {
			// 获得listview中这个位置的Pakced位置
			long pos1 = listView.getExpandableListPosition(nEndPos);
			// 问这个listview中下一个View是不是仅仅是一个组的View
			int groupPos1 = ExpandableListView.getPackedPositionGroup(pos1);
			if (groupPos1 != indicatorGroupId) {
				// 获得这个View
				View view1 = listView.getChildAt(nEndPos
						- listView.getFirstVisiblePosition());
				// The next group's top edge limits how much of the floating header stays visible.
				showHeight = view1.getTop();
			}
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
					.getLayoutParams();
			// Example: height 40 with the next group's top at 25 gives a top margin of -15,
			// sliding the header up by 15 px.
			layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			indicatorGroup.setLayoutParams(layoutParams);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
