/*
 * Sends an authorisation request for one device ID to the saveMessage action, with the logged-in
 * user's uid, once the agreement checkbox is ticked. The ID starts from the "imei" intent extra
 * and can be replaced by scanning through CaptureActivity1, whose result formatResult reduces
 * before it fills et_id. The tv_gongyue text opens AboutActivity with flag 1. A reply with code 0,
 * routed by BaseActivity.doSuccess, shows a success toast and closes the screen.
 */
package com.privibex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.PublicUtil;
import com.valdelin.mobile.R;

/**
 * 申请消息页面
 */
public class ApplyNewsActivity extends BaseActivity {

	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.rb_remb)
	private CheckBox ck;
	@ViewInject(R.id.et_id)
	private EditText et_id;
	/**
	 * Request code for the scanner launch, matched again in onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	@ViewInject(R.id.ll_10)
	private LinearLayout ll_10;
	@ViewInject(R.id.tv_gongyue)
	private TextView tv_gongyue;
	@ViewInject(R.id.tv_line1)
	private TextView tv_line1;
	@ViewInject(R.id.btn_confirm)
	private Button btn_confirm;
	private String str_imei;
	private UserBean user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_applynews_layout);
		ViewUtils.inject(this);
		DataHelper helper = new DataHelper(this);
		user = helper.getUserInfo();
		initView();
		// Set only after ViewUtils.inject has filled the annotated fields; touching et_id before
		// that call would find it null.
		str_imei = getIntent().getStringExtra("imei");
		et_id.setText(str_imei);
		ActivityTaskManager.getInstance().putActivity("ApplyNewsActivity", this);
	}

	private void initView() {
		tv_title.setText("申请授权");
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setText("确认");
	}

	@OnClick({ R.id.btn_back, R.id.btn_right, R.id.ll_10, R.id.tv_gongyue })
	private void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_10:
			intent = new Intent(this, CaptureActivity1.class);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		case R.id.btn_right:
			// Hides the soft keyboard on every confirm tap, before any check runs.
			PublicUtil.hidenSoftInput(this);
			// The checkbox is checked first and the ID second, so if neither is done only the
			// agreement toast shows. The ID is re-read from the field at tap time, so edits made
			// after a scan or prefill are what gets sent.
			if (ck.isChecked()) {
				str_imei = et_id.getText().toString().trim();
				if (TextUtils.isEmpty(str_imei)) {
					MyTools.showToast(context, "请输入产品ID");
				} else {
					showProgressDialog("正在申请...");
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id", user.getUid() + "");
					params.addQueryStringParameter("imei", str_imei);
					httpSendPost("http://oldappapi.example:800/api/saveMessage.action", params);
				}
			} else {
				MyTools.showToast(context, "请勾选公约！");
			}
			break;
		case R.id.tv_gongyue:
			intent = new Intent(context, AboutActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String str = bundle.getString("result");
				et_id.setText(formatResult(str));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same reduction as in AddDoteyActivity. Text with "=" yields the part after the first "=", so
	 * "id=42" gives "42". Otherwise, 14 or more characters give indices 4 to 13, and shorter text
	 * is kept whole.
	 */
	public String formatResult(String result) {
		String str = result;
		if (!TextUtils.isEmpty(result)) {
			if (result.indexOf("=") == -1) {
				if (result.length() < 14) {
					str = result;
				} else {
					str = result.substring(4, 14);
				}
			} else {
				str = result.split("=", -1)[1];
			}
		}
		return str;
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		MyTools.showToast(context, getString(R.string.sq_tip_success));
		finish();
	}
}
