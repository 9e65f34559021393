/*
 * Lets the user either bind an existing account with a password or register with a nickname, then
 * hands the choice back to the calling screen. The two radio buttons switch between the modes, and
 * each mode rewrites the shared views and sets accountType. The register button reads the fields,
 * checks them against the current accountType, and returns them in a result Intent. The view
 * fields are null until ViewUtils.inject runs in onCreate, so initViews must come after it.
 */
package com.privibex.mobile.activity.v2new;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/**
 * 账户绑定或注册
 */
public class AccountSettingActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView backButton;
	
	@ViewInject(R.id.text_title)
	private TextView titleView;
	
	@ViewInject(R.id.btn_register) 
	private Button registerButton;
	
	@ViewInject(R.id.et_email)
	private EditText accountEdit;
	
	@ViewInject(R.id.et_pwd)
	private EditText pwdEdit;
	
	@ViewInject(R.id.rd_email)
	private RadioButton emailRadio;

	@ViewInject(R.id.rd_phone)
	private RadioButton phoneRadio;
	
	@ViewInject(R.id.v_1)
	private View emailPanel;
	
	@ViewInject(R.id.v_2)
	private View nickPanel;
	
	/**
	 * accountType starts at 1 even though no mode method has run yet, so an untouched screen is
	 * checked and returned as a bind.
	 */
	private int accountType = 1;	/* 1：绑定账户（需输入密码）；2：以昵称注册 */
	private String account;
	private String password;
	/**
	 * Passed to setResult as the result code, so the parent sees 10001 as resultCode, not as its
	 * request code.
	 */
	private final int requestCode = 10001; 
	
	/**
	 * Replaced in onCreate by the "nick" extra, which may be null when the caller sends none.
	 */
	private String nick = "";
	
	private void initViews(){
		titleView.setText(R.string.tv_title_account);
		backButton.setVisibility(View.VISIBLE);
		emailRadio.setOnClickListener(this);
		phoneRadio.setOnClickListener(this);
		backButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		ButtonColorFilter.setButtonFocusChanged(registerButton);
	}
	
	/**
	 * Selected by the rd_phone radio. It enlarges and whitens that radio, greys the other, and
	 * clears both fields so nothing typed in register mode carries over.
	 */
	private void showBindMode(){
		accountType = 1;
		phoneRadio.setTextSize(getResources().getInteger(R.integer.top_size));
		emailRadio.setTextSize(getResources().getInteger(R.integer.top_size_small));
		phoneRadio.setTextColor(Color.parseColor("#ffffff"));
		emailRadio.setTextColor(Color.parseColor("#666666"));
		
		registerButton.setText(R.string.btn_account_set_bind);
		accountEdit.setHint(R.string.tv_login_hint);
		accountEdit.setText("");
		emailPanel.setVisibility(View.VISIBLE);
		nickPanel.setVisibility(View.INVISIBLE);
		pwdEdit.setVisibility(View.VISIBLE);
		pwdEdit.setText("");
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showRegisterMode(){
		accountType = 2;
		emailPanel.setVisibility(View.INVISIBLE);
		nickPanel.setVisibility(View.VISIBLE);
		phoneRadio.setTextSize(getResources().getInteger(R.integer.top_size_small));
		emailRadio.setTextSize(getResources().getInteger(R.integer.top_size));
		phoneRadio.setTextColor(Color.parseColor("#666666"));
		emailRadio.setTextColor(Color.parseColor("#ffffff"));
		
		registerButton.setText(R.string.btn_account_register);
		accountEdit.setHint(R.string.tv_input_nick_hint);
		// A null or empty nick (TextUtils.isEmpty covers both) leaves the field blank instead of
		// prefilled.
		if(!TextUtils.isEmpty(nick)){
			accountEdit.setText(nick);
		}else{
			accountEdit.setText("");
		}
		pwdEdit.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.rd_phone:
			showBindMode();
			break;
		case R.id.rd_email:
			showRegisterMode();
			break;
		case R.id.btn_register:
			// Both values are trimmed, so input made only of spaces counts as empty. The hidden
			// password field is still read in register mode.
			account = accountEdit.getText().toString().trim();
			password = pwdEdit.getText().toString().trim();
			if(TextUtils.isEmpty(account)){
				MyTools.showToast(context, R.string.toast_account_null_tip);
				return;
			}else if(TextUtils.isEmpty(password) && accountType == 1){
				MyTools.showToast(AccountSettingActivity.this, R.string.toast_notnul_for_pw_tip);
				return;
			}else{
				// The parent reads the extras "type" (1 or 2), "account" and "pw". In register
				// mode "pw" may be empty or hold leftover text.
				Intent data = new Intent();
				data.putExtra("type", accountType);
				data.putExtra("account", account);
				data.putExtra("pw", password);
				setResult(requestCode, data);	//把账户和类型返回给父级
				finish();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_account_set_layout);
		ViewUtils.inject(this);
		nick = getIntent().getStringExtra("nick");
		// Registers this instance with ActivityTaskManager under the key "AccountSettingActivity".
		ActivityTaskManager.getInstance().putActivity("AccountSettingActivity", this);
		initViews();
	}

}
