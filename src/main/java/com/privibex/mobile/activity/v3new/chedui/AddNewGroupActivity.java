/*
 * Shows a form for creating a motorcade (车队) and posts it to the server. The city name, city code
 * and address come from the launching intent, and the phone comes from ContactDao. The city can be
 * picked again through WheelActivity, whose result replaces both the label and cityCode. submit
 * checks the inputs before posting to the saveMotorcade URL. BaseActivity's callbacks then handle
 * the reply: failure code 2001 reveals the tip line, and success shows a dialog whose confirm
 * closes the screen.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.LogUtil;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.privibex.mobile.dialog.ConfirmDialog;
import com.valdelin.mobile.R;

public class AddNewGroupActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for the city picker. onActivityResult accepts a result only when it carries
	 * both this code and result code 101.
	 */
	private final int cityRequestCode = 100;

	/**
	 * 顶部标题按钮
	 */
	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	/**
	 * 顶部标题文字
	 */
	@ViewInject(R.id.text_title)
	private TextView titleText;
	/**
	 * 城市选择
	 */
	@ViewInject(R.id.tv_city_1)
	private TextView cityText;
	/**
	 * 名称输入框
	 */
	@ViewInject(R.id.et_name)
	private EditText nameInput;
	/**
	 * 电话输入框
	 */
	@ViewInject(R.id.et_phone)
	private EditText phoneInput;
	/**
	 * QQ输入框
	 */
	@ViewInject(R.id.et_qq)
	private EditText qqInput;
	/**
	 * 详细地址输入框
	 */
	@ViewInject(R.id.et_address)
	private EditText addressInput;
	/**
	 * 提交按钮
	 */
	@ViewInject(R.id.btn_join)
	private Button btnJoin;
	
	/**
	 * 提示文字
	 */
	@ViewInject(R.id.tv_isright)
	private TextView tipText;
	
	/**
	 * 定位的城市名
	 */
	private String cityName;

	/**
	 * Sent as citycode. It is set from the intent in initView and replaced when the picker
	 * returns, so it stays null if neither supplied one.
	 */
	String cityCode;

	/**
	 * Used only to prefill the address field.
	 */
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_addnew_group_layout);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		
		cityCode = getIntent().getStringExtra("cityCode");
		
		cityName = getIntent().getStringExtra("city");
		
		address = getIntent().getStringExtra("address");
		addressInput.setText(address);
		cityText.setText(cityName);
		
		// Prefills the phone field with the number ContactDao returns, so the user usually only
		// has to confirm it.
		ContactDao dao = new ContactDao(context);
		String phone = dao.getPhone();
		phoneInput.setText(phone);
		
		// Registers this screen with ActivityTaskManager under the key AddNewGroupActivity.
		ActivityTaskManager.getInstance().putActivity("AddNewGroupActivity", this);
		backButton.setVisibility(View.VISIBLE);
        btnJoin.setVisibility(View.VISIBLE);
		// 与 v2 创建车队共用布局：隐藏简介和口令，显示城市、电话、地址
		findViewById(R.id.ll_group_v2).setVisibility(View.GONE);
		findViewById(R.id.ll_group_v3).setVisibility(View.VISIBLE);
        titleText.setText(R.string.btn_text_cd_addnew);
        btnJoin.setText(R.string.btn_text_cd_add);
        
		backButton.setOnClickListener(this);
		cityText.setOnClickListener(this);
		btnJoin.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(btnJoin);
	}
	
	/** 校验输入并提交新车队 */
	private void submit() {
		// The checks run in order and stop at the first failure, each with its own toast: network,
		// then a non-empty name, a non-empty phone, a phone passing DateUtils.isPhoneNumber, and a
		// non-empty city.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}
		String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			nameInput.requestFocus();
			MyTools.showToast(context, R.string.toast__cd_name_input_tip);
			return;
		}
		String phone = phoneInput.getText().toString().trim();
		String  city = cityText.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			phoneInput.requestFocus();
			MyTools.showToast(context, R.string.toast__cd_phone_isnull_tip);
			return;
		}
		if (!DateUtils.isPhoneNumber(phone)) {
			phoneInput.requestFocus();
			MyTools.showToast(context, R.string.toast__cd_phone_isinvialde_tip);
			return;
		}
		if (TextUtils.isEmpty(city)) {
			MyTools.showToast(context, R.string.toast__cd_city_isnull_tip);
	
			return;
		}
		String qq = qqInput.getText().toString().trim();
		// The city label is prepended to the typed address, so city "X" and address "Y" are sent
		// as "XY". Because city was checked non-empty above, address is never empty and is always
		// sent.
		String address = city + addressInput.getText().toString().trim();

		showProgressDialog(getString(R.string.dialog_add_cd));
		String uid = MyTools.getUid(baseShared);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("name", name);
		params.addBodyParameter("citycode", cityCode);
		params.addBodyParameter("phone", phone);
		// QQ is optional and is sent only when the user typed one.
		if (!TextUtils.isEmpty(qq))
			params.addBodyParameter("qq", qq);
		if (!TextUtils.isEmpty(address))
			params.addBodyParameter("address", address);
		MyTools.addCommonParams(params);
		
		httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.saveMotorcade), params);
	}
	
	@Override
	protected void doFailResult(int statusCode) {
		super.doFailResult(statusCode);
		// Status 2001 makes the tip line visible; doSuccessResult hides it again.
		if(statusCode == 2001) {
			tipText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		
		tipText.setVisibility(View.GONE);
		
		// The dialog is built with a null third argument, and its confirm action finishes this
		// activity.
		ConfirmDialog dialog = new ConfirmDialog(context, getString(R.string.dialog_add_cd_tip), getString(R.string.dialog_add_cd_ok), null, new ConfirmDialog.OnConfirmClickListener() {
			@Override
			public void onConfirm() {
				finish();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void dismissDialog() {
		super.dismissDialog();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns cityCode and cityName extras. Unlike BikeGroupActivity, the code is
		// kept at full length here.
		if (requestCode == cityRequestCode && resultCode == 101) {
			cityCode = data.getStringExtra("cityCode");
			String name = data.getStringExtra("cityName");
			cityText.setText(name);
			LogUtil.d("adcode+name", "code:"+cityCode+"name:"+ name);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join:
			submit();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_city_1:
			Intent intent = new Intent(context, WheelActivity.class);
			// The same type and flag extras as the city picker launch in BikeGroupActivity, so
			// both screens receive the same kind of result.
			intent.putExtra("type", 4);
			intent.putExtra("flag", 1);
			startActivityForResult(intent, cityRequestCode);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

}
