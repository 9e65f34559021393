/*
 * Shows and edits the settings of one device, identified by the imei read from the launching
 * intent's "id" extra. onCreate runs initViews and then initData, which fill the views from intent
 * extras and attach click and switch listeners. Each setting method checks the network, stores the
 * pending request's code in requestCode, shows a progress dialog and sends a request through the
 * base class's HTTP helpers. doSuccessResult, doFailResult and doFail branch on requestCode to
 * show a toast, update cached values, close the screen or flip a switch back after 500 ms. Only
 * one code is kept, so a request started before the previous one answers changes how that earlier
 * response is handled.
 */
package com.privibex.mobile.activity.v2new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.wode.ModifyPwdActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.dialog.InputDialog;
import com.privibex.mobile.myview.ShSwitchView;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

public class DeviceSettingActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView back;
	
	@ViewInject(R.id.text_title)
	private TextView titleTv;
	
	@ViewInject(R.id.switch_dh)
	private ShSwitchView switchDjOne;
	@ViewInject(R.id.switch_dx)
	private ShSwitchView switchDjTwo;
	@ViewInject(R.id.switch_jxbj)
	private ShSwitchView switchJxbj;
	@ViewInject(R.id.spinner1)
	private Spinner spinner;
	@ViewInject(R.id.tv_bjfw)
	private EditText bjfwEt;
	@ViewInject(R.id.tv_desc)
	private TextView tvDesc;
	@ViewInject(R.id.rl_azjdq)
	private RelativeLayout rlSbJdq;
	@ViewInject(R.id.rl_jxbj)
	private RelativeLayout rlJxbj;
	@ViewInject(R.id.rl_msg)
	private RelativeLayout rlMsg;
	
	@ViewInject(R.id.tv_imei)
	private TextView tvName;
	@ViewInject(R.id.tv_name)
	private TextView deviceNameTv;
	@ViewInject(R.id.rl_jbsb)
	private TextView unBind;
	
	@ViewInject(R.id.rl_pro_link)
	private TextView gsName;
	@ViewInject(R.id.v_azjdq)
	private View line;
	
	@ViewInject(R.id.et_bjhm)
	private TextView phoneTv;
	@ViewInject(R.id.et_simno)
	private TextView simNoTv;
	@ViewInject(R.id.rl_md_pw)
	private TextView ydkzPw;//远程控制密码
	
	@ViewInject(R.id.iv_logo_p8)
	private ImageView logoTv;
	@ViewInject(R.id.switch_yd)
	private ShSwitchView switchYd;
	@ViewInject(R.id.switch_wlzt)
	private ShSwitchView switchSfbj;
	@ViewInject(R.id.switch_zx)
	private ShSwitchView switchHost;
	@ViewInject(R.id.switch_push)
	ShSwitchView switchPush;
	
	@ViewInject(R.id.switch_djms)
	private ShSwitchView switchSdms;
	
	
	/**
	 * Replaced in initData by the "id" extra; every request made on this screen sends this value
	 * as "imei".
	 */
	String imei = "";
	String name = "";
	private String deviceType;
	
	private boolean isMine; //是否自己的设备
	private int pos;
	/**
	 * djOption holds the call and SMS switch pair as "0" to "3", or "-1" from the intent; only
	 * ydkzType has an initial value here.
	 */
	private String djOption,sbStatus,ydkzType = "0";
	String phone;
	/**
	 * Replaced in initData by the "sfbj" extra and later by the text of the radius field each time
	 * the fence setting is sent.
	 */
	private String radius = "50";
	/**
	 * Kept in step with the server: a successful SDMS request flips it between "0" and "1".
	 */
	String sdmsValue = "0";
	
	private String companyName = "";
	private String simNo = "";
	private String jxbj;
	private boolean isSfMode;
	private boolean status;
	
	/**
	 * Set on the first successful response; on back it makes DeviceListActivity reload its list.
	 */
	private boolean hasResponded;
	
	/**
	 * Values stored in requestCode so the result callbacks know which request answered;
	 * MDNAME_CODE is also the starting value.
	 */
	private static final int UNBIND_CODE=1002;
	private static final int JBSB_CODE=1007;
	private static final int MDNAME_CODE=1000;
	private static final int DJ_CODE=1001;
	private static final int DJONE_CODE=1003;
	private static final int DJTWO_CODE=1004;
	private static final int ZX_CODE=1008;
	
	private static final int JXBJ_CODE=1009;
	
	private static final int WL_CODE=1005;
	private static final int SDMS_CODE=1010;
	private static final int PHONE_CODE1=1006;
	int requestCode = MDNAME_CODE;
	
	InputDialog inputDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set_layout);
		ViewUtils.inject(this);
		initViews();
		 
		initData();
	} 
	
	/**
	 * 在新线程中上传照片
	 * @param bitmap
	 */
	private void uploadPhoto(Bitmap bitmap) {
		// The task runs on a new thread, off the UI thread.
		new Thread(new UploadPhotoTask(this, bitmap)).start();
	}
	
	
	/**
	 * 
	 * 延迟500毫秒切换状态
	 * @param targetSwitch
	 * @param status
	 */
	private void toggleSwitchDelayed(final ShSwitchView targetSwitch,
			final boolean status) {
		// The Handler binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new DelayedSwitchRunnable(this, targetSwitch, status), 500);
	}
	
	/**
	 * 修改绑定该设备的手机接受号码
	 */
	private void showPhoneInputDialog(int code) {

		inputDialog = new InputDialog(context, getString(R.string.btn_text_hint),
				getString(R.string.btn_text_cancle),
				getString(R.string.btn_text_yes), new PhoneInputListener(this, code));
		inputDialog.show();
		
		// The edit field is set up after show(), with phone-number input.
		EditText et = inputDialog.getEditText();
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		// Code 1 pre-fills the current alarm number, falling back to the number from ContactDao
		// when none came with the intent; any other code only shows a different prompt.
		if (code == 1) {
			if (!TextUtils.isEmpty(phone)) {
				et.setText(phone);
			} else {
				// This local shadows the phone field, so the stored number is left unchanged here.
				String phone = new ContactDao(context).getPhone();
				if (!TextUtils.isEmpty(phone)) {
					et.setText(phone);
				}
			}
			inputDialog.getMessageView().setText(R.string.toast_sb_md_numinput_tip);
			
		} else {
			inputDialog.getMessageView().setText(R.string.toast_sb_md_numinput_tip2);
		}
	}
	
	/**
	 * 验证手机号码是否正确
	 * 
	 * @param strPhone
	 * 
	 * @return
	 */
	boolean isValidPhone(String strPhone) {
		
		boolean result = true;
		// An empty value is accepted; a non-empty one must be 1 followed by exactly ten digits, so
		// "1" plus ten digits passes and "2" plus ten digits shows a toast and returns false.
		if (!TextUtils.isEmpty(strPhone) && !strPhone.matches("^[1]\\d{10}$")) {
			MyTools.showToast(this, R.string.toast__cd_phone_isinvialde_tip);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 分出去的对话框监听器发指令用：code 决定返回后怎么处理
	 */
	final void sendOrder(int code, String url) {
		// requestCode is set before the request goes out so the response callbacks pick the right
		// branch; this path sends a GET to the given url.
		requestCode = code;
		showProgressDialog(getString(R.string.toast_sb_md_setting_tip));
		httpSendGet(url);
	}

	/**
	 * 修改设备名称
	 * 
	 * @param name
	 */
	final void modifyDeviceName(String name) {

		// requestCode is set even when the network check or empty-name check then stops the
		// request.
		requestCode = MDNAME_CODE;
		
		if (!NetworkUtils.isNetworkAvailable(context)) {
			 
			MyTools.showToast(context, R.string.net_tip);
		}
		else if (TextUtils.isEmpty(name)) {
			MyTools.showToast(context, R.string.toast_sb_md_sb_name_tip);
		} else {
			// The user id from baseShared is sent as "id" next to the device imei.
			String uid = MyTools.getUid(baseShared);
			showProgressDialog(getString(R.string.toast_sb_md_setting_tip));
			com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
			params.addBodyParameter("id", uid);
			params.addBodyParameter("imei", imei);
			params.addBodyParameter("name", name);
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.modifyDevNameUrl), params);
		}
		
	}
	/**
	 * 发送sdms设置
	 * @param imei 
	 * @param option 
	 */
	protected void sendSdmsSetting(final String imei,final String option) {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
		}else{
			// Unlike in modifyDeviceName, requestCode only changes here once the network check has
			// passed.
			requestCode = SDMS_CODE;
			showProgressDialog(getString(R.string.dialog_set_wl));
			RequestParams rp = new RequestParams();
			// This request sends its values in the query string and passes them through
			// MyTools.addCommonParams, unlike the other settings, which use body parameters.
			rp.addQueryStringParameter("imei", imei);
			rp.addQueryStringParameter("type", option);
			// The common parameters are added after imei and type, just before the POST is sent.
			MyTools.addCommonParams(rp);
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.sdmsOrder), rp);
		}
	} 
	
	private void initData() {
		/**
		 * 接受的控件初始值设置
		 */
		imei = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		radius = getIntent().getStringExtra("sfbj");
		// A missing or "0" radius falls back to "100", the smallest radius sendRadiusSetting
		// accepts while the fence is on.
		if(TextUtils.isEmpty(radius)|| "0".equals(radius)){
			radius="100";
		}
		sdmsValue = getIntent().getStringExtra("sdms");
		pos = getIntent().getIntExtra("pos", 0);
		simNo = getIntent().getStringExtra("simNo");
		if (!TextUtils.isEmpty(simNo)) {
			simNoTv.setText(simNo);
		}
		companyName = getIntent().getStringExtra("companyName");
		if (!TextUtils.isEmpty(companyName)) {
			gsName.setText(getString(R.string.tv_company)+"： "+companyName);	
		}
		// Position 0 in the caller's list turns the host switch on; other positions leave it as
		// the layout set it.
		if (pos == 0) {
			switchHost.setOn(true, false);
		}
		status = getIntent().getBooleanExtra("status",false);
		// A missing "isMine" extra counts as the user's own device, which allows renaming,
		// password change and direct unbinding.
		isMine = getIntent().getBooleanExtra("isMine", true);
		isSfMode = getIntent().getBooleanExtra("issf", false);
		switchYd.setOn(status, true);
		
		sbStatus = getIntent().getStringExtra("sb_status");
		phone = getIntent().getStringExtra("phone");
		deviceType = getIntent().getStringExtra("type");
		
		unBind.setOnClickListener(this);
		//根据设备类型更改界面显示
		if ("3".equals(deviceType)) {
			deviceNameTv.setText(R.string.tv_sb_yg);
			tvName.setText(R.string.tv_sb_yg);
			rlJxbj.setVisibility(View.VISIBLE);
			rlSbJdq.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			tvDesc.setVisibility(View.VISIBLE);
			
			jxbj=getIntent().getStringExtra("jxbj");
			// Only "0" turns the JXBJ switch off; any other value, null included, turns it on.
			if("0".equals(jxbj)){
				switchJxbj.setOn(false, false);
			}else{
				switchJxbj.setOn(true, false);
			}
		}else if ("4".equals(deviceType)) {
			deviceNameTv.setText(R.string.tv_sb_as1);
			tvName.setText(R.string.tv_sb_as1);
			rlJxbj.setVisibility(View.GONE);
			rlSbJdq.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			tvDesc.setVisibility(View.GONE);
		}else if ("5".equals(deviceType)) {
			deviceNameTv.setText(R.string.tv_sb_p8);
			tvName.setText(R.string.tv_sb_p8);
			logoTv.setVisibility(View.VISIBLE);
			rlMsg.setVisibility(View.GONE);
			rlJxbj.setVisibility(View.GONE);
			rlSbJdq.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			tvDesc.setVisibility(View.GONE);
		}
		
		// The logo listener is attached for every type, though only type "5" makes the logo
		// visible here.
		logoTv.setOnClickListener(new LogoClickListener(this));
		
		if (!TextUtils.isEmpty(phone)) {
			phoneTv.setText(phone);
		}
		
		djOption = getIntent().getStringExtra("dj");
		bjfwEt.setText(radius);
		
		/**
		 * 开关状态事件设置
		 */
		if (!TextUtils.isEmpty(name)) {
			tvName.setText(name);
		}
		//电话开关
		switchDjOne.setOnSwitchStateChangeListener(new DjSwitchOneListener(this));
		
		//短信开关
		switchDjTwo.setOnSwitchStateChangeListener(new DjSwitchTwoListener(this));
		
		//精下报警
		switchJxbj.setOnSwitchStateChangeListener(new JxbjSwitchListener(this));
		
		//远程控制开关
		switchYd.setOnSwitchStateChangeListener(new YdSwitchListener(this));
		
		//围栏状态
		switchSfbj.setOnSwitchStateChangeListener(new FenceSwitchListener(this));
		
		//主从状态
		switchHost.setOnSwitchStateChangeListener(new HostSwitchListener(this));
		
		//推送开关，固定置为true
		switchPush.setOn(true, false);
		switchPush.setOnSwitchStateChangeListener(new PushSwitchListener(this));
		
		//sdms开关
		switchSdms.setOnSwitchStateChangeListener(new PowerSaveSwitchListener(this));
		
		spinner.setOnItemSelectedListener(new SpinnerItemListener(this));
		
		
		// The two switches act as flags, call worth 1 and SMS worth 2, so "3" turns both on; "-1"
		// turns both off and turns JXBJ on, and an unknown value leaves them untouched.
		if("0".equals(djOption)){
			switchDjOne.setOn(false, false);
			switchDjTwo.setOn(false, false);
		}else if ("1".equals(djOption)) {
			switchDjOne.setOn(true, false);
			switchDjTwo.setOn(false, false);
		}else if ("2".equals(djOption)) {
			switchDjOne.setOn(false, false);
			switchDjTwo.setOn(true, false);
		}else if ("3".equals(djOption)) {
			switchDjOne.setOn(true, false);
			switchDjTwo.setOn(true, false);
		}else if ("-1".equals(djOption)) {
			switchDjOne.setOn(false, false);
			switchDjTwo.setOn(false, false);
			switchJxbj.setOn(true, false);
		}
		
		// Only "1" turns the switch on; null or any other value turns it off.
		if ("1".equals(sdmsValue)) {
			switchSdms.setOn(true, false);
		}else{
			switchSdms.setOn(false, false);
		}
		
		// The fence switch follows the "issf" extra, which defaults to off.
		switchSfbj.setOn(isSfMode, false);
	}
	
	/**
	 * 发送精下报警设置
	 */
	final void sendJxbjSetting() {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			 
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// The value sent is the opposite of the switch: on sends "0", off sends "1".
			String status=switchJxbj.isOn()?"0":"1";

			requestCode = JXBJ_CODE;
			 
			showProgressDialog(getString(R.string.toast_sb_md_setting_tip));

			com.lidroid.xutils.http.RequestParams params = new RequestParams();
			params.addBodyParameter("type", "JXBJ");
			params.addBodyParameter("imei", imei);
			params.addBodyParameter("paramOne", status);
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.jxbjOrder), params);
		}

	}
	
	/**
	 * 
	 * 发送转接设置
	 */
	final void sendHostSetting() {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			 
			MyTools.showToast(context, R.string.net_tip);
		} else {
			

			requestCode = ZX_CODE;
			// The host switch on sends type "S", off sends "D", together with the user's uid.
			String zxValue = switchHost.isOn() ? "S" : "D";
			String uid = MyTools.getUid(baseShared);
			 
			showProgressDialog(getString(R.string.toast_sb_md_setting_tip));

			com.lidroid.xutils.http.RequestParams params = new RequestParams();
			params.addBodyParameter("type", zxValue);
			params.addBodyParameter("imei", imei);
			params.addBodyParameter("uid", uid);
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.hostDevice), params);
		}

	}
	
	/**
	 * 发送围栏半径设置
	 */
	final void sendRadiusSetting() {
		
		if (!NetworkUtils.isNetworkAvailable(context)) {
			 
			MyTools.showToast(context, R.string.net_tip);
			
		} else {

			requestCode = WL_CODE;
			// The radius is read from the edit field and stored in the field before any check, so
			// a rejected value still stays in radius.
			radius = bjfwEt.getText().toString();
			String status = switchSfbj.isOn()?"2":"0";
			//围栏报警
			if ("2".equals(status)) {
				if (TextUtils.isEmpty(radius)) {
					MyTools.showToast(context, R.string.toast_wl_radius_tip);
					return;
				}else if (Double.parseDouble(radius) < 100) {
					MyTools.showToast(context, R.string.toast_wl_radius_tip);
					switchSfbj.setOn(false, true);
					return;
				}
			}
			String url = UrlConfig.getInstance(context)
					.getUrl(R.string.zdszOrder);
			 
			showProgressDialog(getString(R.string.dialog_set_wl));
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("imei", imei);
			rp.addBodyParameter("type", "ZDSZ");
			rp.addBodyParameter("paramOne", radius + "");
			rp.addBodyParameter("paramTwo", status);

			httpSendPost(url, rp);
		}
	}

	/**
	 * 发送电话及短信开关
	 */
	final void sendDjSetting() {

		if (!NetworkUtils.isNetworkAvailable(context)) {
			 
			MyTools.showToast(context, R.string.net_tip);
		} else {
			// The flags combine as call 1 plus SMS 2: call on and SMS off gives "1", both on give
			// "3", both off give "0"; the result is also kept in djOption.
			boolean oneStatus = switchDjOne.isOn();
			boolean twoStatus = switchDjTwo.isOn();
			if(oneStatus&&twoStatus){
				djOption="3";
			}else if (oneStatus) {
				djOption="1";
			}else if (twoStatus) {
				djOption="2";
			}else {
				djOption="0";
			}
			 
			showProgressDialog(getString(R.string.toast_sb_md_setting_tip));

			RequestParams params = new RequestParams();
			params.addBodyParameter("type", "DJ");
			params.addBodyParameter("imei", imei);
			params.addBodyParameter("paramOne", djOption);
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.djOrder), params);
		}
	}
	
	// 保存远程控制设置
	final void saveDeviceName() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			 
			MyTools.showToast(context, R.string.net_tip);
		} else {
			requestCode = DJ_CODE;
			// The name comes from the name view, which initData filled with the device type label
			// or the "name" extra.
			String name = tvName.getText().toString().trim();
			// The remote control switch on sends ydkztype "1", off "0"; a failed reply flips
			// switchYd back, since this request uses DJ_CODE.
			ydkzType = switchYd.isOn() ? "1" : "0";

			if (TextUtils.isEmpty(name)) {
				
				MyTools.showToast(context, R.string.toast_sb_md_sb_name_tip);

			} 
			else{
				showProgressDialog(getString(R.string.toast_sb_md_setting_tip));
				String uids = MyTools.getUid(baseShared);
				RequestParams rp2 = new RequestParams();
				rp2.addBodyParameter("id", uids);
				rp2.addBodyParameter("imei", imei);
				rp2.addBodyParameter("name", name);
				rp2.addBodyParameter("ydkztype", ydkzType);
				httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.modifyDevName), rp2);

			}
		}

	}
	
	private void showNameInputDialog() {
		
		inputDialog = new InputDialog(context, getString(R.string.btn_text_hint),
				getString(R.string.btn_text_cancle),
				getString(R.string.btn_text_yes), new NameInputListener(this));
		inputDialog.show();
		inputDialog.getMessageView().setText(
				R.string.toast_sb_md_sb_nameinuput_tip);
		EditText et = inputDialog.getEditText();
		et.setInputType(InputType.TYPE_CLASS_TEXT);
		if (!TextUtils.isEmpty(name)) {
			et.setText(name);
		}
	}
	
	private void initViews() {
	
		back.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.tv_title_sbsz);
		
		back.setOnClickListener(this);
		
		tvName.setOnClickListener(this);
		phoneTv.setOnClickListener(this);
		ydkzPw.setOnClickListener(this);
	}


	/**
	 * 解绑设备提示
	 */
	protected void showUnbindDialog() {
		// requestCode is set before the dialog appears, so a successful reply to the unbind
		// request closes this screen.
		requestCode = JBSB_CODE;
		inputDialog = new InputDialog(context, getString(R.string.btn_text_hint),
				getString(R.string.btn_text_cancle),
				getString(R.string.btn_text_yes), new UnbindConfirmListener(this));
		inputDialog.show();
	}
	
	/**
	 * 解绑警告
	 */
	protected void showUnbindWarning() {

		// Used for devices that are not the user's own; the choice goes to UnbindWarningListener.
		new ConfirmDialog(context, getString(R.string.btn_text_sb_jb_tip),
				getString(R.string.btn_text_cancle),
				getString(R.string.btn_text_yes), new UnbindWarningListener(this)).show();
	}
	
	@Override
	protected void doSuccessResult(String json) {

		super.doSuccessResult(json);
		// Any successful reply, whatever its code, marks that the list needs refreshing on back.
		hasResponded = true;
		if (requestCode == MDNAME_CODE) {
			MyTools.showToast(this, R.string.toast_md_suc_tip);
			tvName.setText(name);
		} else if (requestCode == DJ_CODE) {
		} else if (requestCode == JBSB_CODE) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_jbsuccess_tip);
			// refreshView is a static view and may be null when the list screen has no view;
			// clicking it triggers the list's reload before this screen closes.
			if (DeviceListActivity.refreshView != null) {
				DeviceListActivity.refreshView.performClick();
			}
			this.finish();
		} else if (requestCode == DJONE_CODE) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
		} else if (requestCode == DJTWO_CODE) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
		} else if (requestCode == WL_CODE) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
		} else if (requestCode == PHONE_CODE1) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
			phoneTv.setText(phone);
		}else if (requestCode == UNBIND_CODE) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_jbsuccess_tip);
			if (DeviceListActivity.refreshView != null) {
				DeviceListActivity.refreshView.performClick();
			}
			this.finish();
		}
		else if (requestCode == ZX_CODE) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
		}
		else if (requestCode == JXBJ_CODE) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);;
		}
		else if (requestCode == SDMS_CODE) {
			// The cached value is flipped only after the server confirms, so it tracks the last
			// accepted power-save state.
			if ("1".equals(sdmsValue)) {
				sdmsValue = "0";
			}else{
				sdmsValue = "1";
			}
		}
	}
	
	/**
	 * 重新设置开关状态
	 */
	@Override
	protected void doFailResult() {

		super.doFailResult();
		if (requestCode == MDNAME_CODE) {
			
		} else if (requestCode == DJ_CODE) {
			// Each branch schedules the switch to the opposite of its current state: a switch now
			// on is set off after 500 ms, undoing the change that failed.
			boolean status = !switchYd.isOn()?true:false;
			toggleSwitchDelayed(switchYd, status);
		} else if (requestCode == JBSB_CODE) {
			
		} else if (requestCode == DJONE_CODE) {
			boolean status = !switchDjOne.isOn()?true:false;
			toggleSwitchDelayed(switchDjOne, status);
		} else if (requestCode == DJTWO_CODE) {
			boolean status = !switchDjTwo.isOn()?true:false;
			toggleSwitchDelayed(switchDjTwo, status);
		} else if (requestCode == WL_CODE) {
			boolean status = !switchSfbj.isOn()?true:false;
			toggleSwitchDelayed(switchSfbj, status);
		} else if (requestCode == PHONE_CODE1
				) {

		}else if (requestCode == UNBIND_CODE) {
		}
		else if (requestCode == ZX_CODE) {
			boolean status = !switchHost.isOn()?true:false;
			toggleSwitchDelayed(switchHost, status);
		}
		else if (requestCode == JXBJ_CODE) {
		
		}
		else if (requestCode == SDMS_CODE) {
			boolean status = !switchSdms.isOn()?true:false;
			toggleSwitchDelayed(switchSdms, status);
		}
	}
	
	/**
	 * 重新设置开关状态
	 */
	@Override
	protected void doFail() {
		super.doFail();
		if (requestCode == MDNAME_CODE) {
			
		} else if (requestCode == DJ_CODE) {
			boolean status = !switchYd.isOn()?true:false;
			toggleSwitchDelayed(switchYd, status);
		} else if (requestCode == JBSB_CODE) {
			
		} else if (requestCode == DJONE_CODE) {
			boolean status = !switchDjOne.isOn()?true:false;
			toggleSwitchDelayed(switchDjOne, status);
		} else if (requestCode == DJTWO_CODE) {
			boolean status = !switchDjTwo.isOn()?true:false;
			toggleSwitchDelayed(switchDjTwo, status);
		} else if (requestCode == WL_CODE) {
			boolean status = !switchSfbj.isOn()?true:false;
			toggleSwitchDelayed(switchSfbj, status);
		} else if (requestCode == PHONE_CODE1
				) {

		}else if (requestCode == UNBIND_CODE) {
		}
		else if (requestCode == ZX_CODE) {
			boolean status = !switchHost.isOn()?true:false;
			toggleSwitchDelayed(switchHost, status);
		}
		
		
		else if (requestCode == JXBJ_CODE) {
			// Unlike doFailResult, which leaves the JXBJ switch as it is, this path also flips
			// JXBJ back.
			boolean status = !switchJxbj.isOn()?true:false;
			toggleSwitchDelayed(switchJxbj, status);
		}
		else if (requestCode == JXBJ_CODE) {
			boolean status = !switchJxbj.isOn()?true:false;
			toggleSwitchDelayed(switchJxbj, status);
		}
		else if (requestCode == SDMS_CODE) {
			boolean status = !switchSdms.isOn()?true:false;
			toggleSwitchDelayed(switchSdms, status);
		}
	}
	
	@Override
	public void onClick(View arg) {
		switch (arg.getId()) {
		case R.id.btn_back:
			// The list screen is only told to reload when at least one request succeeded here.
			if (hasResponded) 
				DeviceListActivity.needRefresh=true;
			finish();
			break;
		case R.id.tv_imei:
			if (isMine) 
				showNameInputDialog();
			else 
				MyTools.showToast(context, R.string.toast_sb_md_tip);
			
			break;
		case R.id.et_bjhm:
			// A device status of "0" blocks editing the alarm number and shows a toast instead.
			if("0".equals(sbStatus)){
				MyTools.showToast(context, R.string.toast_sb_md_over_tip);
			}else{
				showPhoneInputDialog(1);
			}
			
			break;
		case R.id.rl_md_pw:
			if (isMine) {
				// Only the owner may open the password screen, which gets the imei as an extra.
				Intent intent = new Intent(context,ModifyPwdActivity.class);
				intent.putExtra("imei", imei);
				startActivity(intent);
			}
			else{
				MyTools.showToast(context, R.string.toast_sb_md_pass_tip);
			}
			break;
		case R.id.rl_jbsb:
			// Owners get the unbind dialog; others get a confirmation warning instead.
			if (isMine) {
				showUnbindDialog();
			}
			else{
				showUnbindWarning();
			}
			break;

		default:
			break;
		}
	}

}
