/*
 * Hosts the app's five main tab fragments in one container and switches between them by hiding and
 * showing fragments. The switch is driven by a radio group and can jump to tab 1 or 2 at start,
 * depending on an intent flag. On creation it loads the stored user values from the "is_nologin"
 * preferences into static Privibex_constant fields, connects RongIM, and may send a one-time
 * version request whose reply can open an update dialog. onCreate must set prefs, context and flag
 * before initViews. initViews must build the fragments before initArguments gives them their
 * arguments. The back key needs a double press within two seconds and then kills the process.
 */
package com.privibex.mobile.activity.v4new;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.AdDialog;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.v2new.CommunityFragment;
import com.privibex.mobile.activity.v2new.MineFragment;
import com.privibex.mobile.bean.VersionBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.BaseApplication;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.myview.BadgeView;
import com.privibex.mobile.service.HomeWatcherReceiver;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.util.TabHelper;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("IncomingHandler")
public class MainActivityforv1 extends FragmentActivity implements XutiLRequestListener {
	/**
	 * Static so the static register and unregister helpers can reach it; a new receiver is created
	 * on every onResume and unregistered in onPause.
	 */
	private static HomeWatcherReceiver homeWatcher = null;
	public static Messenger serviceMessenger;
	public static ServiceConnection serviceConnection = new ServiceBinder();
	Context context;
	SharedPreferences prefs;
	protected TabHelper tabHelper;
	/**
	 * Index into fragments (0 to 4), matching the radio ids in checkedListener; initArguments may
	 * preset it to 1 or 2.
	 */
	int currentTab;																		// 當前Tab頁面索引
	/**
	 * Copied from the intent's "flag" extra (default 0); 2 and 3 pick a start tab, and initViews
	 * sets it back to 0 once the first fragment layout is committed.
	 */
	private int flag;
	private boolean loadFlag;
	Fragment[] fragments;																// 保存每個Tab對應的Fragment對象
	CommunityFragment communityFragment;
	/**
	 * Replaced by the intent's "imei" extra only when flag is 2, and handed to fragments under
	 * "imei" unless flag is 3.
	 */
	private String imei = "1";
	/**
	 * Set to the radio id matching the tab that initArguments picks for flag 2 or 3.
	 */
	int startTabId = R.id.activity_main_tab1;												// 開始Activity時顯示的Tab

	int containerId = R.id.activity_main_contains;
	private RadioGroup tabGroup;
	private RadioButton tab2Button;
	private RadioButton tab3Button;
	private Button tipButton;
	BadgeView badgeView;
	private Xutils_HttpUtils requestSender;
	/**
	 * Static copy of the "isEnd" preference, reread in onCreate, onRestart and onResume; the back
	 * key exits without asking only while it is true.
	 */
	public static boolean isEnd = true;
	/**
	 * Conversation kinds listed when RongIM's conversation list is opened from the second tab.
	 */
	final Conversation.ConversationType[] conversationTypes = {
			Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION,
			Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM,
			Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.PUBLIC_SERVICE
	};
	public static String unreadTag = "0";
	/**
	 * Messenger backed by MessageHandler, so messages sent through it are handled on the thread
	 * that loaded this class.
	 */
	public static Messenger messenger = new Messenger(new MessageHandler());

	/***** 升级检测 *****/
	public static boolean hasUpdate;

	private String versionName;

	/**
	 * Ignores message code 1 and passes every other code to the default Handler handling.
	 */
	static class MessageHandler extends Handler {
		public MessageHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}
	// 融云未读消息数监听
	public RongIM.OnReceiveUnreadCountChangedListener unreadListener = new RongIM.OnReceiveUnreadCountChangedListener() {

		@Override
		public void onMessageIncreased(int count) {
		}
	};
	/**
	 * Builds one transaction per change: it hides the current fragment, maps the checked radio id
	 * to an index, then shows or adds that fragment. For example, checking tab3 while on tab 0
	 * hides fragments[0] and shows fragments[2].
	 */
	private RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
		/*
		 * CheckedId : 选中项的ID
		 *
		 * @see
		 * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(
		 * android.widget.RadioGroup, int)
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.hide(fragments[currentTab]);
			int newTabId;
			switch (checkedId) {
				case R.id.activity_main_tab1:
					newTabId = 0;
					break;
				case R.id.activity_main_tab2:
					newTabId = 1;
						// Besides switching to index 1, this opens RongIM's own conversation-list
						// screen on top of the activity.
						RongIM.getInstance().startConversationList(MainActivityforv1.this, conversationTypes);
					break;
				case R.id.activity_main_tab3:
					newTabId = 2;
					break;
				case R.id.activity_main_tab4:
					newTabId = 3;
					break;
				case R.id.activity_main_tab5:
					newTabId = 4;
					break;
				default:
					// An unknown id returns before commit, so the pending hide never takes effect.
					return;
			}
			// initViews resets flag to 0 before attaching this listener, so in the shown code this
			// test passes on every tab change.
			if ((flag == 0 || flag == 2 || flag == 3)) {
				if (fragments[newTabId].isAdded()) {
					transaction.show(fragments[newTabId]);
				} else {
					transaction.add(containerId, fragments[newTabId]);
				}
			}
			// Updated before commit so the next change hides this tab.
			currentTab = newTabId;
			transaction.commit();
		}

	};
	private HomeFragment homeFragment;
	private DataFragment dataFragment;
	private RecordFragment recordFragment;
	private MineFragment mineFragment;
	/**
	 * Listens for the broadcast that asks system dialogs to close; it must be paired with
	 * unregisterHomeWatcher, which onPause calls.
	 */
	private static void registerHomeWatcher(Context context) {
		homeWatcher = new HomeWatcherReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(homeWatcher, filter);
	}

	private void connectRong(String token) {
		/**
		 * IMKit SDK 建立与服务器的连接
		 */
		if (getApplicationInfo().packageName.equals(BaseApplication.getProcessName(getApplicationContext()))) {
			RongIM.connect(token, new ConnectCallback(this));
		}
	}
	private static void unregisterHomeWatcher(Context context) {
		if (homeWatcher != null) context.unregisterReceiver(homeWatcher);
	}

	boolean isNoLogin = false;

	/**
	 * Needs prefs, context, flag and all fragments to exist, which is why initViews calls it after
	 * creating them. It chooses the start tab, may exit the process, loads the stored user values
	 * and fills the fragment arguments.
	 */
	private void initArguments() {
		isNoLogin = prefs.getBoolean("is_nologin", false);
		if (flag == 2) {
			// When "is_nologin" is true the second tab is preselected; otherwise LoginActivity is
			// started on top and the home tab stays.
			if (isNoLogin) {
				currentTab = 1;
				startTabId = R.id.activity_main_tab2;
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			// The extra may be absent, in which case imei becomes null and is passed on as such.
			imei = getIntent().getStringExtra("imei");
		} else if (flag == 3) {
			if (isNoLogin) {
				currentTab = 2;
				startTabId = R.id.activity_main_tab3;
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
		}
		loadFlag = prefs.getBoolean("isLoad", false);
		Log.i("isload", "value:>>>" + loadFlag);
		// A true "isLoad" value is cleared with a synchronous commit before the process exits, so
		// the next launch does not exit again.
		if (loadFlag) {
			prefs.edit().putBoolean("isLoad", false).commit();
			finish();
			System.exit(0);
		} else {
			// Defaults match those written by clearLoginInfo, e.g. uid "001" and weight "50".
			Privibex_constant.cs = prefs.getInt("cs", 0);
			Privibex_constant.uid = prefs.getString("uid", "001");
			Privibex_constant.userWeight = prefs.getString("weight", "50");
			Privibex_constant.ys = prefs.getLong("ys", 0L);
			Privibex_constant.zlc = prefs.getFloat("zlc", 0.0f);
			Privibex_constant.LOGINTOKEN = prefs.getString("token", "");
			Privibex_constant.IMEI = MyTools.getImei(context);
			Privibex_constant.CHANID = prefs.getString("chanid", "");
			Privibex_constant.bitmap = prefs.getString("icon_head", "");
			// 连接融云
			String rong_token = prefs.getString("rong_privibex_token", "");
			connectRong(rong_token);
		}
		// One Bundle is shared by three fragments; recordFragment and mineFragment get no
		// arguments. With flag 3 it carries type, id and name instead of imei.
		Bundle arguments = new Bundle();
		arguments.putInt("flag", flag);
		if (flag == 3) {
			arguments.putSerializable("type", getIntent().getSerializableExtra("type"));
			arguments.putString("id", getIntent().getStringExtra("id"));
			arguments.putString("name", getIntent().getStringExtra("name"));
		} else arguments.putString("imei", imei);
		homeFragment.setArguments(arguments);
		dataFragment.setArguments(arguments);
		communityFragment.setArguments(arguments);
	}

	private long lastBackPressTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=10000 shows the toast and stores the time; a press at 11500
			// (1500 ms later) exits; a press at 12500 (2500 ms later) only toasts again.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				MyTools.showToast(context, R.string.tv_exit);
				lastBackPressTime = System.currentTimeMillis();
				prefs.edit().putBoolean("isStop", true).commit();
			} else {// 退出
				boolean isdw = prefs.getBoolean("isdw", false);
				// Asks for confirmation when isEnd is false or the "isdw" preference is true;
				// otherwise it exits at once.
				if (isEnd && !isdw) {
					resetSportState();
					finish();
					ActivityTaskManager.getInstance().closeAllActivity();
					// Activities are closed first, then the process is killed; the sport-state
					// commit above is synchronous, so it is on disk before this.
					Process.killProcess(Process.myPid());
				} else {
					new ConfirmDialog(context, getString(R.string.tv_biking_exit),
							getString(R.string.btn_text_yes), getString(R.string.btn_text_cancle), new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm(boolean isok) {
							if (isok) {
								resetSportState();
								finish();
								ActivityTaskManager.getInstance().closeAllActivity();
								Process.killProcess(Process.myPid());
							}
						}
					}).show();
				}
			}
			// Consuming the key keeps the default back handling from finishing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化界面控件
	private void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.activity_main_radioGroup);
		// TabHelper supplies the tab id to bind the group with.
		int curId = tabHelper.getTabId();
		tabHelper.bind(tabGroup, curId);
		tab2Button = (RadioButton) findViewById(R.id.activity_main_tab2);
		tab3Button = (RadioButton) findViewById(R.id.activity_main_tab3);
		tipButton = (Button) findViewById(R.id.bt_tip);
		badgeView = new BadgeView(context, tipButton);
		badgeView.setBackgroundResource(R.drawable.v1_red_point);
		badgeView.setTextColor(Color.WHITE);
		badgeView.setTextSize(12);
		badgeView.setBadgePosition(2);
		homeFragment = new HomeFragment();
		communityFragment = new CommunityFragment();
		dataFragment = new DataFragment();
		recordFragment = new RecordFragment();
		mineFragment = new MineFragment();
		// Array order defines the indexes used by checkedListener: 0 home, 1 community, 2 data, 3
		// record, 4 mine.
		fragments = new Fragment[]{homeFragment,communityFragment, dataFragment, recordFragment, mineFragment};
		initArguments();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// All five fragments are added in one transaction and all but the start fragment are
		// hidden, so later tab changes only show and hide.
		if (!homeFragment.isAdded()) transaction.add(containerId, homeFragment);
		if (!communityFragment.isAdded()) transaction.add(containerId, communityFragment);
		if (!dataFragment.isAdded()) transaction.add(containerId, dataFragment);
		if (!recordFragment.isAdded()) transaction.add(containerId, recordFragment);
		if (!mineFragment.isAdded()) transaction.add(containerId, mineFragment);
		if (flag == 2 && isNoLogin) {
			if (isNoLogin) {
				transaction.hide(homeFragment);
				transaction.hide(dataFragment);
				transaction.hide(recordFragment);
				transaction.hide(mineFragment);
				// Checked before the listener is attached, so no second transaction runs for this
				// start tab.
				tab2Button.setChecked(true);
			}
		} else if (flag == 3 && isNoLogin) {
			transaction.hide(homeFragment);
			transaction.hide(communityFragment);
			transaction.hide(recordFragment);
			transaction.hide(mineFragment);
			tab3Button.setChecked(true);
		} else {// 显示主页
			transaction.hide(communityFragment);
			transaction.hide(dataFragment);
			transaction.hide(recordFragment);
			transaction.hide(mineFragment);
		}
		transaction.commit();
		flag = 0;
		tabGroup.setOnCheckedChangeListener(checkedListener);
	}

	private void startBackgroundTasks() {
		// BackgroundTask runs on its own new thread, outside the UI thread.
		new Thread(new BackgroundTask(this)).start();
		// isUpdate is static, so the update request is sent at most once per process, not once
		// per activity.
		if (Privibex_constant.isUpdate) {
			requestData();
			Privibex_constant.isUpdate = false;
		}
	}

	private void requestData() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// Sends the version query only when a network is available; the reply comes back to
			// doResultSuccess because this activity is the request listener.
			requestSender.httpSendGet(Privibex_url.findVersionURL("1"));
		}
	}

	/**
	 * Writes the sport-related preference keys back to their idle values with a synchronous
	 * commit, as the exit paths kill the process right after.
	 */
	final   void resetSportState() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isStop", true);
		editor.putBoolean("isEnd", true);
		editor.putBoolean("isdw", false);
		editor.putString("mid", "");
		editor.putInt("isOne", 0);
		editor.putString("type","0");
		editor.putBoolean("isSportLoad", true);
		editor.commit();
	}
	/**
	 * Empties the ContactDao store and returns the static user fields and stored preferences to
	 * the same defaults initArguments reads.
	 */
	final void clearLoginInfo() {
		new ContactDao(context).clearAll();
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0;
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		// Resets the head-icon string only when it is non-empty.
		if (!Privibex_constant.bitmap.equals("")) {
			Privibex_constant.bitmap = "";
			System.gc();
		}
		SharedPreferences prefs = context.getSharedPreferences(
				"is_nologin", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("is_nologin", false);
		editor.putInt("cs", 0);
		editor.putString("uid", "001");
		editor.putString("token", "");
		editor.putLong("ys", 0);
		editor.putString("rid", "");
		editor.putFloat("zlc", 0f);
		editor.putString("weight", "50");
		editor.putString("icon_head", "");
		editor.putString("rong_privibex_token", "");
		editor.putInt("isOne", 0);
		editor.commit();
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true for every touch that reaches the activity, so such touches count as handled
		// here.
		return true;
	}

	/**
	 * Results are forwarded only to homeFragment, not to the other tabs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		homeFragment.onActivityResult(requestCode, resultCode, intent);
	}

	/***************************************************************
	 * 版本管理
	 ****************************************************************/
	// 当前版本号
	public String getVersionCode() {
		String version = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void emptyHook() {
	}

	@Override
	public void doResultSuccess(String response) {
		if (!response.equals("null") && !TextUtils.isEmpty(response)) {
			VersionBean fileBean = null;
			try {
				fileBean = parseFileBean(new JSONObject(response));
			} catch (JSONException e) {
				LogUtil.d("ecpt>>", "erro:" + e.getMessage());
			}
			if (fileBean != null) {
				if (Double.valueOf(TextUtils.isEmpty(fileBean.getSize()) ? "0" : fileBean.getSize()) > Double
						.valueOf(versionName)) {
					hasUpdate = true;
					new AdDialog(context, fileBean).display();
				} else hasUpdate = false;
			}
		}
	}

	/**
	 * Reads the "response" object; "id" is required (getInt), while the other fields default to
	 * empty strings through optString. Any exception results in null.
	 */
	public VersionBean parseFileBean(JSONObject json) {
		VersionBean fb = null;
		try {
			JSONObject obj = json.getJSONObject("response");
			int id = obj.getInt("id");
			String number = obj.optString("number");
			String path = obj.optString("path");
			String type = obj.optString("type");
			String size = obj.optString("size");
			String depict = obj.optString("depict");
			String date = obj.optString("date");
			fb = new VersionBean(id, number, path, size, depict, date, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fb;
	}

	/**
	 * Request failures are ignored, so hasUpdate keeps its previous value.
	 */
	@Override
	public void doFail() {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void doResultFail(int statusCode) {
	}

	@Override
	public void doFail(int statusCode) {
	}

	/**
	 * Reloads the same static user values as initArguments plus isEnd, but does not reconnect
	 * RongIM.
	 */
	@Override
	protected void onRestart() {
		LogUtil.i("MainActivityforv1isonRestart", "true<<<<<<<<<<<<<<");
		// 初始化全局数据
		SharedPreferences prefs = getSharedPreferences("is_nologin", 0);
		Privibex_constant.cs = prefs.getInt("cs", 0);
		Privibex_constant.uid = prefs.getString("uid", "001");
		Privibex_constant.CHANID = prefs.getString("chanid", "");
		Privibex_constant.userWeight = prefs.getString("weight", "50");
		Privibex_constant.ys = prefs.getLong("ys", 0L);
		Privibex_constant.zlc = prefs.getFloat("zlc", 0.0f);
		Privibex_constant.LOGINTOKEN = prefs.getString("token", "");
		Privibex_constant.IMEI = MyTools.getImei(context);
		Privibex_constant.bitmap = prefs.getString("icon_head", "");
		isEnd = prefs.getBoolean("isEnd", true);
		super.onRestart();
	}

	@Override
	protected void onResume() {
		LogUtil.i("MainActivityforv1isonResume", "true<<<<<<<<<<<<<<");
		registerHomeWatcher(context);
		// Clearing "isLoad" on each resume keeps initArguments from exiting on the next creation
		// unless something sets it again.
		prefs.edit().putBoolean("isLoad", false).commit();
		isEnd = prefs.getBoolean("isEnd", true);
		super.onResume();
	}

	@Override
	public void onPause() {
		unregisterHomeWatcher(context);
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i("isBack", "true<<<<<<<<<<<<<<");
		setContentView(R.layout.activity_main);
		// Must come first, because initViews and initArguments read prefs and context.
		prefs = getSharedPreferences("is_nologin", 0);
		isEnd = prefs.getBoolean("isEnd", true);
		Privibex_constant.bitmap = prefs.getString("icon_head", "");
		context = this;
		if (tabHelper == null) tabHelper = new TabHelper(this);
		flag = getIntent().getIntExtra("flag", 0);
		requestSender = new Xutils_HttpUtils(context, this);
		// Registered so that ActivityTaskManager.closeAllActivity on exit also covers this activity.
		ActivityTaskManager.getInstance().putActivity("mainv1", this);
		// Kept for doResultSuccess, which compares the server value against it.
		versionName = getVersionCode();
		initViews();
		startBackgroundTasks();

		// Posts a runnable with an empty body after 500 ms, so it changes no state.
		new Handler().postDelayed(new Runnable() {
			public void run() {
			}
		}, 500);

	}

}
