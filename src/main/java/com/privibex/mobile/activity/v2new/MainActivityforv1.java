/*
 * Hosts the main screen as a sliding-menu activity: onCreate puts MenuFragment in the left drawer
 * and picks a content fragment from the launch flag and the stored login state, and menu taps come
 * back through selectItem to swap that content. Session values in the "is_nologin" preferences are
 * copied into Privibex_constant fields on create and restart, so other screens read them from
 * there. When Privibex_constant.isUpdate is set, a version request goes out through
 * Xutils_HttpUtils, and doResultSuccess compares the server number with this package's versionCode
 * before starting an UpdateManager. Back must be pressed twice within two seconds to exit, and
 * open ride state asks for confirmation first.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.UpdateManager;
import com.privibex.mobile.bean.ServiceParcel;
import com.privibex.mobile.bean.VersionBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.db.DBManager;
import com.privibex.mobile.dialog.BaseConfirmDialog;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.service.GpsService;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity
 * 
 */
public class MainActivityforv1 extends SlidingFragmentActivity implements
		XutiLRequestListener, MenuFragment.SLMenuListOnItemClickListener {
	private Context context;
	private MenuFragment menuFragment;

	/**
	 * Public and static, and reassigned on each onCreate; selectItem calls showContent on it to
	 * close the drawer after swapping content.
	 */
	public static SlidingMenu mSlidingMenu;

	/**
	 * Launch mode from the "flag" intent extra, where 2 takes the login-aware path in onCreate. It
	 * is reset to 0 once copied into the first content fragment's arguments, so fragments built
	 * later in selectItem receive 0.
	 */
	private int flag;
	private Xutils_HttpUtils httpUtils;
	/**
	 * The versionCode as a string, or empty if the package lookup fails; doResultSuccess compares
	 * it numerically.
	 */
	private String version;
	/**
	 * Read from the stored "isLoad"; when true, onCreate restores the saved session fields and
	 * opens DoteyManageFragment whatever the flag says.
	 */
	private boolean isLoad;

	private SharedPreferences shared;
	/**
	 * Passed to the first content fragment; it stays "1" unless flag is 2, where the intent extra
	 * replaces it and may be null if the extra is absent.
	 */
	private String imei = "1";
	/**
	 * Static copy of the stored "isEnd", reloaded on create and restart; the back-key exit skips
	 * the confirmation dialog only while it is true.
	 */
	public static boolean isEnd = true;
	/**
	 * Set by conn when the service binds; it is the service side of the Messenger channel.
	 */
	public static Messenger messenger;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.i("isBack","true<<<<<<<<<<<<<<");
		
		setContentView(R.layout.a_frame_content);
		// All persisted session state lives in the "is_nologin" preferences file, and the key of
		// the same name holds the login flag.
		shared = getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		isEnd = shared.getBoolean("isEnd", true);
		Privibex_constant.bitmap = shared.getString("icon_head", "");
		// 左侧菜单
		setBehindContentView(R.layout.a_frame_left);

		context = MainActivityforv1.this;
		flag = getIntent().getIntExtra("flag", 0);

		
		httpUtils = new Xutils_HttpUtils(context, this);
		ActivityTaskManager.getInstance().putActivity("mainv1", this);
		version = getVersionName();
		
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		menuFragment = new MenuFragment();
		
		mSlidingMenu.setShadowDrawable(R.drawable.drawer_shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setBackgroundColor(getResources().getColor(R.color.cb_bg_gray));
		
		
		//监听侧滑菜单打开
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				PublicUtil.hidenSoftInput(MainActivityforv1.this);
				
			}
		});
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// 设置侧滑菜单内容
		fragmentTransaction.replace(R.id.left_menu, menuFragment);
		// Flag 2 opens DoteyManageFragment when logged in and ContentFragment otherwise, and any
		// other flag opens ContentFragment; a true isLoad below overrides both choices.
		Fragment content = null;
		if (flag == 2) {
			content = new ContentFragment();
			boolean isLogin = shared.getBoolean("is_nologin", false);
			// 如果为登陆
			if (isLogin) {
				content = new DoteyManageFragment();
			}
			imei = getIntent().getStringExtra("imei");
		} else {
			content = new ContentFragment();
		}
		isLoad = shared.getBoolean("isLoad", false);
		Log.i("isload", "value:>>>" + isLoad);
		// The saved session is restored before the fragment is attached, so the fragment sees
		// filled values; IMEI comes from the device through MyTools, not from preferences.
		if (isLoad) {
			Privibex_constant.cs = shared.getInt("cs", 0);
			Privibex_constant.uid = shared.getString("uid", "001");
			Privibex_constant.userWeight = shared.getString("weight", "50");
			Privibex_constant.ys = shared.getLong("ys", 0);
			Privibex_constant.zlc = shared.getFloat("zlc", 0);
			Privibex_constant.LOGINTOKEN = shared.getString("token", "");
			Privibex_constant.IMEI = MyTools.getImei(context);
			Privibex_constant.CHANID = shared.getString("chanid", "");
			Privibex_constant.bitmap = shared.getString("icon_head", "");
			content = new DoteyManageFragment();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("flag", flag);
		bundle.putString("imei", imei);
		flag = 0;
		content.setArguments(bundle);
		// 设置主界面内容
		fragmentTransaction.replace(R.id.content, content);
		// Drawer and content are replaced in one transaction, committed before initData starts its
		// work.
		fragmentTransaction.commit();

		initData();
	}

	/** 初始化数据 */
	private void initData() {
		// 初始化数据库
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only opens and closes the database, on a background thread so onCreate is not
				// blocked.
				DBManager dbHelper = new DBManager(MainActivityforv1.this);
				dbHelper.openDatabase();
				dbHelper.closeDatabase();
			}
		}).start();
		// The version request is sent only when Privibex_constant.isUpdate is set.
		if (Privibex_constant.isUpdate) {
			checkVersion();
		}
	}
	
	@Override
	protected void onResume() {
		// While the stored login flag is false, every resume replaces whatever content was shown
		// with ContentFragment.
		SharedPreferences sPrefe = getSharedPreferences("is_nologin",MODE_PRIVATE);
		boolean is_nologin = sPrefe.getBoolean("is_nologin", false);
		if(!is_nologin){
			selectItem("frament_qx");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onRestart() {
		// Reloads the same session fields as onCreate, so values stored while this activity was
		// stopped reach the shared constants; unlike onCreate it does this whatever isLoad holds.
		SharedPreferences shared = getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		Privibex_constant.cs = shared.getInt("cs", 0);
		Privibex_constant.uid = shared.getString("uid", "001");
		Privibex_constant.CHANID = shared.getString("chanid", "");
		Privibex_constant.userWeight = shared.getString("weight", "50");
		Privibex_constant.ys = shared.getLong("ys", 0);
		Privibex_constant.zlc = shared.getFloat("zlc", 0);
		Privibex_constant.LOGINTOKEN = shared.getString("token", "");
		Privibex_constant.IMEI = MyTools.getImei(context);
		Privibex_constant.bitmap = shared.getString("icon_head", "");
		isEnd = shared.getBoolean("isEnd", true);

		super.onRestart();
	}

	@Override
	public void selectItem(String title) {
		Fragment fragment = null;
		Bundle args = new Bundle();
		if (title.equals("frament_sb")) {
			fragment = new DoteyManageFragment();
			args.putInt("flag", flag);
			fragment.setArguments(args);
		} else if (title.equals("frament_qx")) {
			fragment = new ContentFragment();
			args.putInt("flag", flag);
			fragment.setArguments(args);
		} else if (title.equals("frament_hjsz")) {
			fragment = new GoHelpFragment();
		} else if (title.equals("frament_wode")) {
			fragment = new MineFragment();
		} else if (title.equals("frament_cd")) {
			fragment = new BikeStoreFragment();
		} else if (title.equals("frament_ls")) {
			fragment = new BookRoadFragment();
		} else if (title.equals("frament_dw")) {
			fragment = new GroupBikeFragment();
		}
		if (fragment != null) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.content, fragment).commit();

			setTitle(title);
			mSlidingMenu.showContent();
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}

	// 退出
	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(context, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				boolean isdw = shared.getBoolean("isdw", false);
				// Exits without asking only when isEnd is true and the stored "isdw" is false.
				// saveAlarm writes the closed state first, then every tracked activity is closed
				// and the process is killed.
				if (isEnd && !isdw) {
					saveAlarm();
					this.finish();
					ActivityTaskManager.getInstance().closeAllActivity();
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				} else {
					new ConfirmDialog(context, "要退出应用么？\n\n您尚未结束骑行", "确定",
							"取消", new BaseConfirmDialog.OnActionClickListener() {

								@Override
								public void onActionRight(BaseConfirmDialog dialog) {
									dialog.dismiss();
								}

								@Override
								public void onActionLeft(BaseConfirmDialog dialog) {
									// Confirming marks the ride ended and stops GpsService before
									// the same shutdown as the direct path; the right button only
									// closes the dialog.
									isEnd = true;
									saveAlarm();
									context.stopService(new Intent(context,
											GpsService.class));
									finish();
									ActivityTaskManager.getInstance()
											.closeAllActivity();
									int pid = android.os.Process.myPid();
									android.os.Process.killProcess(pid);

								}
							}).show();
				}
			}
			bl = true;
		} else {
			bl = super.onKeyDown(keyCode, event);
		}
		return bl;
	}

	// 获取版本号
	public String getVersionName() {
		// 获取packagemanager的实例
		String version = "";
		// The result is the versionCode, not the versionName, returned as a string, or empty when
		// the lookup throws.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			version = packInfo.versionCode + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void checkVersion() {
		// The reply arrives through the XutiLRequestListener callbacks below, and only
		// doResultSuccess acts on it.
		httpUtils.httpSendGet(Privibex_url.findVersionURL("1"));
	}

	// 解析版本Json
	public VersionBean parseVersionJson(JSONObject jsonObject) {
		// Returns null when "response" or its integer "id" is missing or malformed; the other
		// fields fall back to empty strings through optString.
		VersionBean bean = null;
		try {
			JSONObject obj = jsonObject.getJSONObject("response");
			// 数据类型分装
			int vid = obj.getInt("id");
			String number = obj.optString("number");
			String path = obj.optString("path");
			String type = obj.optString("type");
			String size = obj.optString("size");
			String depict = obj.optString("depict");
			String date = obj.optString("date");
			bean = new VersionBean(vid, number, path, size, depict, date, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

	private void saveAlarm() {
		// Writes the closed-ride values that onKeyDown checks on the next exit attempt (isEnd
		// true, isdw false), plus isStop true, an empty mid and isOne 0. commit writes
		// synchronously, which matters because the process is killed right after.
		SharedPreferences.Editor eidtor = shared.edit();
		eidtor.putBoolean("isStop", true);
		eidtor.putBoolean("isEnd", true);
		eidtor.putBoolean("isdw", false);
		eidtor.putString("mid", "");
		eidtor.putInt("isOne", 0);

		eidtor.commit();
	}

	/**
	 * Static connection used when binding the service. On connect it wraps the binder in messenger
	 * and sends what=1 carrying the current uid and weight as a ServiceParcel, with
	 * messenger_reciever as the reply address; disconnect leaves messenger set.
	 */
	public static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messenger = new Messenger(service);
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putParcelable("bean", new ServiceParcel(Privibex_constant.uid,
					Privibex_constant.userWeight));
			msg.setData(bundle);
			msg.replyTo = messenger_reciever;
			try {
				messenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Replies with what=1 are accepted and ignored; any other code goes to the default Handler.
	 */
	static class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	static Messenger messenger_reciever = new Messenger(
			new IncomingHandler());

	@Override
	public void doFail() {
		
	}

	@Override
	public void doResultSuccess(String result) {
		// Versions are compared as doubles: a server number "12" against versionCode "11" starts
		// the update prompt, and an empty server number counts as 0. A JSON parse failure leaves
		// versionBean null and skips the comparison.
		VersionBean versionBean = null;
		try {
			versionBean = parseVersionJson(new JSONObject(result));
		} catch (JSONException e) {
			LogUtil.d("ecpt>>", "erro:" + e.getMessage());
		}
		if (versionBean != null) {
			double serverVersion = Double.valueOf(TextUtils.isEmpty(versionBean
					.getNumber()) ? "0" : versionBean.getNumber());
			double curVersion = Double.valueOf(version);
			if (serverVersion > curVersion) {
				UpdateManager mUpdateManager = new UpdateManager(context,
						versionBean);
				mUpdateManager.checkUpdateInfo();
			}
		}
	}

	@Override
	public void doResultFail(int requestCode) {
		
	}

	@Override
	public void doFail(int requestCode) {
		
	}
}
