/*
 * Screen for changing one device's settings: its name, its alarm phone number, two call/message
 * switches, a third switch that picks a device type, its password, and unbinding it. onCreate
 * fills the annotated views, and initViews loads the Intent extras into fields and views and
 * attaches the listeners. Each action stores a code in requestMode before sending a POST or GET
 * through the BaseActivity helpers. doSuccessResult, doFailResult and doFail then branch on that
 * shared field. A second action started before the first one answers changes how the first answer
 * is handled.
 */
package com.privibex.mobile.activity.guanjia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.DeviceListActivity;
import com.privibex.mobile.activity.wode.ModifyPwdActivity;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.privibex.mobile.dialog.InputDialog;
import com.privibex.mobile.myview.ShSwitchView;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

public class ModifyDeviceNameActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.et_name)
	private TextView nameView;

	@ViewInject(R.id.et_bjhm)
	private TextView phoneView;
	
	@ViewInject(R.id.et_simno)
	private TextView simNoView;

	@ViewInject(R.id.btn_back)
	private ImageView backButton;

	@ViewInject(R.id.rl_top_bg)
	private RelativeLayout topBgLayout;

	@ViewInject(R.id.text_title)
	private TextView titleView;

	@ViewInject(R.id.switch_zx)
	private ShSwitchView zxSwitch;

	@ViewInject(R.id.switch_dh)
	private ShSwitchView dhSwitch;

	@ViewInject(R.id.switch_dx)
	private ShSwitchView dxSwitch;

	@ViewInject(R.id.rl_jbsb)
	private TextView jbsbView;

	@ViewInject(R.id.rl_md_pw)
	private TextView mdPwView;

	@ViewInject(R.id.rl_pro_link)
	private TextView proLinkView;

	@ViewInject(R.id.ll_bjfs)
	private LinearLayout bjfsLayout;

	private String companyName = "";
	private String simNo = "";

	/**
	 * Set in onCreate from MyTools.getUid, not from the Intent, and sent as the "id" body
	 * parameter of the rename request.
	 */
	private String deviceId;
	/**
	 * Read from the "isMine" extra, which defaults to true. It decides whether renaming is allowed
	 * and which unbind flow runs.
	 */
	private boolean isMine;
	
	/** 是否存在设置成功结果 */
	private boolean hasResult;
	
	
	/**
	 * Holds whichever input dialog was shown last; the name, phone and unbind flows each replace
	 * it.
	 */
	InputDialog dialog;

	/**
	 * Taken from the "id" extra and sent as the device identifier in every request built here.
	 */
	String imei;

	String deviceName;

	String phone;
	/**
	 * The value "0" blocks editing the alarm phone number in onClick.
	 */
	private String sbStatus;
	private int pos;

	/**
	 * Code of the request in flight: 1000 rename, 1001 unbind, 1002 phone, 1003 and 1004 the two
	 * order switches, 1006 device type.
	 */
	int requestMode = 1000;

	/**
	 * Packs the dh and dx switches into one value: "0" neither, "1" dh only, "2" dx only, "3"
	 * both. Both the "dj" extra and sendDjOrder use this encoding.
	 */
	private String djState = "0";

	/** Resets the switch to the given state after a short delay. */
	private void setSwitchDelayed(final ShSwitchView sw, final boolean on) {
		// The Handler is bound to the calling thread's looper, so the Runnable runs on the UI
		// thread 500 ms later when called from these result callbacks.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				sw.setOn(on, false);
			}
		}, 500L);
	}

	/**
	 * Returns true only for 11 digits starting with 1. For example "13800000000" passes, while
	 * "1380000000" (10 digits) and "23800000000" both fail. An empty or null value and a malformed
	 * value get different toasts.
	 */
	final boolean isValidPhone(String phone) {
		if(!"".equals(phone) && phone != null) {//不为空
			if (!phone.matches("^[1]\\d{10}$")) {
				MyTools.showToast(this, R.string.toast__cd_phone_isinvialde_tip);
			} else {
				return true;
			}
		} else {
			MyTools.showToast(this, R.string.toast__cd_phone_isnull_tip);
		}

		return false;
	}

	final void requestRenameDevice(String nname) {
		// The mode is set before the checks, so it becomes 1000 even when the request is not sent.
		requestMode = 1000;
		if(!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}
		if(TextUtils.isEmpty(nname)) {
			MyTools.showToast(context, R.string.toast_sb_md_sb_name_tip);
		} else {
			showProgressDialog(getString(R.string.toast_sb_md_setting_tip));
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", deviceId);
			params.addBodyParameter("imei", imei);
			params.addBodyParameter("name", nname);
			// deviceName was already set by the dialog callback, so on success doSuccessResult can
			// show it without reading the response.
			String url = UrlConfig.getInstance(context).getUrl(R.string.modifyDevNameUrl);
			
			httpSendPost(url, params);
		}
	}

	private void initViews() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);


		jbsbView.setOnClickListener(this);
		proLinkView.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		mdPwView.setOnClickListener(this);

		titleView.setText(R.string.modif_device);

		imei = getIntent().getStringExtra("id");
		deviceName = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		sbStatus = getIntent().getStringExtra("sb_status");
		pos = getIntent().getIntExtra("pos", 0);
		
		companyName = getIntent().getStringExtra("companyName"); 
		simNo = getIntent().getStringExtra("simNo"); 
		 
		// getStringExtra returns null when an extra is absent; TextUtils.isEmpty treats null as
		// empty, so the views keep their layout text.
		if(!TextUtils.isEmpty(simNo)){
			simNoView.setText(simNo);
		}

		if (!TextUtils.isEmpty(companyName)) {
			proLinkView.setText(getString(R.string.tv_company) + " \uff1a " + companyName);
		}
		
		// The type switch is set here, before its listener is attached further down.
		if (pos == 0) {
			zxSwitch.setOn(true, false);
		}

		findViewById(R.id.ll_sb_more).setVisibility(View.VISIBLE);
		bjfsLayout.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(phone)) {
			phoneView.setText(phone);
		}
		
		// If "dj" is missing or holds another value, no branch below matches and both switches
		// keep their layout state. The value "-1" is shown the same way as "3".
		djState =  getIntent().getStringExtra("dj");
		
		// Each of these two switches records its own mode, but sendDjOrder sends the combined
		// state of both.
		dhSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean on) {
				requestMode = 1003;
				sendDjOrder();
			}
		});
		dxSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean on) {
				requestMode = 1004;
				sendDjOrder();
			}
		});
		zxSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean on) {
				requestSetDeviceType();
			}
		});
		
		if ("0".equals(djState)) {
			dhSwitch.setOn(false, false);
			dxSwitch.setOn(false, false);
		} else if ("1".equals(djState)) {
			dhSwitch.setOn(true, false);
			dxSwitch.setOn(false, false);
		} else if ("2".equals(djState)) {
			dhSwitch.setOn(false, false);
			dxSwitch.setOn(true, false);
		} else if ("3".equals(djState)) {
			dhSwitch.setOn(true, false);
			dxSwitch.setOn(true, false);
		} else if ("-1".equals(djState)) {
			dhSwitch.setOn(true, false);
			dxSwitch.setOn(true, false);
		}

		isMine = getIntent().getBooleanExtra("isMine", true);

		if (!TextUtils.isEmpty(deviceName)) {
			nameView.setText(deviceName);
		}
	}

	/**
	 * On confirm, an invalid number only shows a toast and sends nothing. A valid number is stored
	 * in phone before the GET is sent, and on success doSuccessResult shows it.
	 */
	private void showPhoneDialog() {
		dialog = new InputDialog(context, getString(R.string.btn_text_hint), getString(R.string.btn_text_cancle), getString(R.string.btn_text_yes), new InputDialog.OnCustomDialogListener() {
			@Override
			public void back(String str) {
				if (isValidPhone(str)) {
					requestMode = 1002;
					phone = str;
					showProgressDialog(getString(R.string.toast_sb_md_setting_tip));
					httpSendGet(Privibex_url.s2OrderUrl(imei, "S2", str));
				}
			}
		});
		dialog.show();

		EditText tv = dialog.getEditText();
		// Input type 3 is InputType.TYPE_CLASS_PHONE. The field is prefilled with the current
		// phone, or else with the phone ContactDao returns.
		tv.setInputType(3);
		if (!TextUtils.isEmpty(phone)) {
			tv.setText(phone);
		} else {
			String bindPhone = new ContactDao(context).getPhone();
			if (!TextUtils.isEmpty(bindPhone)) {
				tv.setText(bindPhone);
			}
		}
		dialog.getMessageView().setText(R.string.toast_sb_md_numinput_tip);
	}

	private void showNameDialog() {
		dialog = new InputDialog(context, getString(R.string.btn_text_hint), getString(R.string.btn_text_cancle), getString(R.string.btn_text_yes), new InputDialog.OnCustomDialogListener() {
			@Override
			public void back(String str) {
				deviceName = str;
				requestRenameDevice(str);
			}
		});
		dialog.show();
		dialog.getMessageView().setText(R.string.toast_sb_md_sb_nameinuput_tip);
		EditText tv = dialog.getEditText();
		// Input type 1 is InputType.TYPE_CLASS_TEXT.
		tv.setInputType(1);
		if (!TextUtils.isEmpty(deviceName)) {
			tv.setText(deviceName);
		}
	}
	
	/**
	 * Sends "S" when the switch is on and "D" when it is off. The mode is set only after the
	 * network check, so without a network the mode from the previous request remains.
	 */
	final void requestSetDeviceType() {
		if(!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}
		
		requestMode = 1006;
		
		String type = zxSwitch.isOn() ? "S" : "D";
		String uid = MyTools.getUid(baseShared);
		
		showProgressDialog(getString(R.string.toast_sb_md_setting_tip));
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", type);
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("uid", uid);

		String url = UrlConfig.getInstance(context).getUrl(R.string.hostDevice);
		httpSendPost(url, params);
	} 
	
	/**
	 * 设置单呼推送
	 */
	final void sendDjOrder() {
		// Runs after the switch has already changed, so it encodes the new state. For example, dh
		// on and dx off gives "1", which is sent as paramOne with type "DJ".
		if(!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}

		boolean isDh = dhSwitch.isOn();
		boolean isDx = dxSwitch.isOn();

		if (isDh && isDx) {
			djState = "3";
		} else if (isDh) {
			djState = "1";
		} else if (isDx) {
			djState = "2";
		} else {
			djState = "0";
		}

		showProgressDialog(getString(R.string.toast_sb_md_setting_tip));
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "DJ");
		params.addBodyParameter("imei", imei);
		params.addBodyParameter("paramOne", djState);
		String url = UrlConfig.getInstance(context).getUrl(R.string.djOrder);
		httpSendPost(url, params);
	}

	@Override
	protected void doSuccessResult(String response) {
		// Any successful request sets this flag, and the back button later uses it to mark the
		// device list for refresh.
		super.doSuccessResult(response);
		hasResult = true;
		
		if (requestMode == 1001) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_jbsuccess_tip);
			// refreshButton is a static reference; clicking it asks a live device list to reload
			// before this screen closes.
			if (DeviceListActivity.refreshButton != null) {
				DeviceListActivity.refreshButton.performClick();
			}
			finish();
		} else if(requestMode == 1000) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
			nameView.setText(deviceName);
		} else if(requestMode == 1002) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
			phoneView.setText(phone);
		} else if(requestMode == 1003) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
		} else if(requestMode == 1004) {
			MyTools.showToast(this, R.string.toast_sb_md_sb_success_tip);
		}
	}

	@Override
	protected void doFailResult() {
		// A failed switch request sets the switch back to the opposite of its current state 500 ms
		// later, undoing the user's change. Rename, phone and unbind failures leave the views
		// unchanged.
		if(requestMode == 1003) {
			setSwitchDelayed(dhSwitch, !dhSwitch.isOn());
		} else if(requestMode == 1004) {
			setSwitchDelayed(dxSwitch, !dxSwitch.isOn());
		}else if(requestMode == 1005) {
			setSwitchDelayed(zxSwitch, !zxSwitch.isOn());
		}
		 else if(requestMode == 1006) {
			setSwitchDelayed(zxSwitch, !zxSwitch.isOn());
		}
		
		super.doFailResult();
	}

	@Override
	protected void doFail() {
		// Same rollback as doFailResult, applied for the other failure callback before the base
		// handling runs.
		if(requestMode == 1003) {
			setSwitchDelayed(dhSwitch, !dhSwitch.isOn());
		} else if(requestMode == 1004) {
			setSwitchDelayed(dxSwitch, !dxSwitch.isOn());
		}else if(requestMode == 1005) {
			setSwitchDelayed(zxSwitch, !zxSwitch.isOn());
		}
		 else if(requestMode == 1006) {
			setSwitchDelayed(zxSwitch, !zxSwitch.isOn());
		}
		
		super.doFail();
	}

	/**
	 * The mode is set to 1001 as soon as the dialog opens, before any confirmation. The text
	 * entered is sent with the imei in the unlock request.
	 */
	protected void showUnbindConfirm() {
		requestMode = 1001;
		dialog = new InputDialog(context, getString(R.string.btn_text_hint), getString(R.string.btn_text_cancle), getString(R.string.btn_text_yes),
				new InputDialog.OnCustomDialogListener() {
					@Override
					public void back(String str) {
						httpSendGet(Privibex_url.unLockUrl(imei, str));
					}
				});
		dialog.show();
	}

	/**
	 * Used for devices not owned by the user. After a yes, it removes the grant named by the "eid"
	 * extra; a success then closes the screen as an unbind would.
	 */
	protected void showUnbindTip() {
		new ConfirmDialog(context, getString(R.string.btn_text_sb_jb_tip),
				getString(R.string.btn_text_cancle), getString(R.string.btn_text_yes),
				new ConfirmDialog.ConfirmCallback() {
					@Override
					public void back(boolean confirmed) {
						if (confirmed) {
							requestMode = 1001;
							httpSendGet(Privibex_url.deleteEmpowerURL(getIntent().getStringExtra("eid")));
						}
					}
				}).show();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.et_name:
				if (isMine) {
					showNameDialog();
				} else {
					MyTools.showToast(context, R.string.toast_sb_md_tip);
				}
				break;
			case R.id.btn_back:
				// The device list is flagged for refresh only if at least one request here
				// succeeded.
				if(hasResult) {
					DeviceListActivity.needRefresh = true;
				}
				
				finish();
				break;
			case R.id.et_bjhm:
					// A status of "0" shows a toast instead of opening the phone dialog.
					if ("0".equals(sbStatus)) {
						MyTools.showToast(context, R.string.toast_sb_md_over_tip);
					} else {
						showPhoneDialog();
					}
				break;
			case R.id.rl_md_pw: {
					intent = new Intent(context, ModifyPwdActivity.class);
					intent.putExtra("imei", imei);
					startActivity(intent);
				}
				break;
			case R.id.switch_dh:
				requestMode = 1003;
				sendDjOrder();
				break;

			case R.id.rl_jbsb:
				// Owners get the input dialog that unlocks the device; other users get a yes/no
				// dialog that removes their grant.
				if (isMine) {
					showUnbindConfirm();
				} else {
					showUnbindTip();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inject must run after setContentView so the @ViewInject fields can be found. initViews
		// must run after inject because it uses those fields.
		setContentView(R.layout.activity_modify_name);
		ViewUtils.inject(this);

		deviceId = MyTools.getUid(baseShared);

		initViews();
	}
}
