/*
 * Lets the user change one profile field (email, phone, nickname, odierid or signature), chosen by
 * the "type" intent extra, which initView uses to pick the visible layout, hints, length filters
 * and prefilled value. Saving runs checkNull, which reads the input into str_content, validates it
 * for the current mode and writes it into the cached user, then posts it. Phone mode adds a
 * verification-code request from send(). Both requests share the doSuccessResult/doFailResult
 * callbacks, and the method field records which one is outstanding so each reply is handled
 * correctly.
 */
package com.privibex.mobile.activity.wode;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

/**
 * 功能描述:编辑“我的”的个人资料
 */
public class EditItemInfoActivity extends BaseActivity {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.tv_title)
	private TextView tv_head;
	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.btn_send)
	private Button btn_send;
	@ViewInject(R.id.ll_1)
	private LinearLayout ll_1;
	@ViewInject(R.id.ll_2)
	private RelativeLayout ll_2;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;

	private DataHelper dataHelp;
	/**
	 * Mode from the intent extra, also used as the body parameter name when saving; checkNull and
	 * getInuptText call type.equals, so it must not be null.
	 */
	private String type;
	private UserBean user;
	/**
	 * Holds the trimmed input; send() overwrites it with the phone number, and checkNull refills
	 * it through getInuptText before each save.
	 */
	private String str_content;
	private String code;
	/**
	 * Eleven digits starting with 1, e.g. 13800000000 matches while 23800000000 or a ten-digit
	 * number does not.
	 */
	private String phoneModel = "^[1]\\d{10}$";
	// 当前请求类型：1000 修改资料，1001 发送验证码
	private int method = 1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_edit_iteminfo_layout);
		ViewUtils.inject(this);
		dataHelp = new DataHelper(this);
		type = getIntent().getStringExtra("type");
		user = dataHelp.getUserInfo();
		initView();
		ActivityTaskManager.getInstance().putActivity("EditPhoneActivity", this);
	}

	private void initView() {
		String str_title = "";
		String str_hint = "";
		String str_head = "";
		if ("email".equals(type)) {
			str_title = "我的邮箱";
			str_hint = "请输入新的邮箱";
			str_head = "邮箱";
			// A null or empty stored value prefills as an empty string; the phone and name modes
			// do the same.
			et_content.setText(TextUtils.isEmpty(user.getEmail()) ? "" : user.getEmail());
		} else if ("phone".equals(type)) {
			ll_1.setVisibility(View.GONE);
			ll_2.setVisibility(View.VISIBLE);
			str_head = "手机号码";
			str_title = "手机号码";
			str_hint = "11位手机号码";
			et_phone.setText(TextUtils.isEmpty(user.getPhone()) ? "" : user.getPhone());
		} else if ("name".equals(type)) {
			et_content.setLines(1);
			str_title = "我的昵称";
			str_hint = "10个字以内";
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			et_content.setText(TextUtils.isEmpty(user.getName()) ? "" : user.getName());
		} else if ("odierid".equals(type)) {
			et_content.setLines(1);
			str_head = "偶地号";
			str_title = "偶地号";
			str_hint = "此号只可修改一次，请谨慎";
		} else if ("signature".equals(type)) {
			str_title = "个性签名";
			str_hint = "30字以内";
			tv_count.setVisibility(View.VISIBLE);
			et_content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
			// Shows the remaining characters, e.g. typing 12 characters displays 18; the
			// 30-character filter keeps len within range, so the else branch only guards against
			// longer text.
			et_content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int len = s.length();
					if (len <= 30) {
						num = 30 - len;
					} else {
						num = 0;
					}
					tv_count.setText(num + "");
				}
			});
		}
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		// Resource 0 removes the button background so it shows as plain text.
		btn_right.setBackgroundResource(0);
		btn_right.setText("保存");

		tv_head.setText(str_head);
		et_content.setHint(str_hint);
		tv_title.setText(str_title);
	}

	@OnClick({
			R.id.btn_back, R.id.btn_right, R.id.btn_send
	})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:
				// 校验内容
				if (checkNull()) {
					if (!NetworkUtils.isNetworkAvailable(this)) {
						MyTools.showToast(this, getString(R.string.net_tip));
						return;
					} else {
						// Set before posting so doSuccessResult treats the reply as a save rather
						// than a code request.
						method = 1000;
						showProgressDialog("处理中...");
						String url = "http://api.example:800/app/modifyUser.action";
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("id", user.getUid() + "");
						// The value is keyed by the mode name, e.g. type "email" sends
						// email=<input>.
						params.addBodyParameter(type, str_content);
						if (type.equals("phone")) {
							// Phone saves also carry the code typed from the SMS.
							params.addBodyParameter("code", code);
						}
						httpSendPost(url, params);
					}
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_send:
				send();
				break;
		}
	}

	private CountDownTimer timer;
	private int count;
	private int num;

	// 发送短信
	private void send() {
		// Validates the phone field, posts the code request with type "register" and builds a
		// 60-second countdown; the timer is only started in doSuccessResult, and doFailResult
		// restores the button.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			MyTools.showToast(context, R.string.net_tip);
			return;
		}

		str_content = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(str_content)) {
			MyTools.showToast(this, "请输入手机号!");
			return;
		} else if (!str_content.matches("^[1]\\d{10}$")) {
			MyTools.showToast(this, "您输入的手机号格式不对!");
			return;
		}
		// Disabled before posting so repeated taps cannot fire a second request while one is
		// pending.
		btn_send.setEnabled(false);
		method = 1001;
		// 联网发送验证码
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", str_content);
		params.addBodyParameter("type", "register");
		httpSendPost("http://api.example:800/app/sendCode.action", params);

		btn_send.setText("正在发送");
		// Counts 60 one-second ticks; after n ticks the label reads 60 − n, e.g. three ticks show
		// "(57) 秒".
		timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				count++;
				btn_send.setText("(" + (60 - count) + ") 秒");
			}

			@Override
			public void onFinish() {
				// Reset so the next countdown starts from 60 again.
				count = 0;
				btn_send.setEnabled(true);
				btn_send.setText("重新发送");
			}
		};

	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// The user object already carries the new value from checkNull, so it is persisted locally
		// and the screen closes; the database is only written on this path.
		if (method == 1000) {
			MyTools.showToast(this, "修改成功！");
			dataHelp.updateUserInfo(user);
			finish();
		} else {
			MyTools.showToast(context, "短信发送成功！");
			if (timer != null) {
				timer.start();
			}
		}
	}

	@Override
	protected void doFailResult() {
		// Only a failed code request re-enables the send button; a failed save leaves the form as
		// it is.
		if (method == 1001) {
			btn_send.setEnabled(true);
			btn_send.setText("发送验证码");
		}
		super.doFailResult();
	}

	// 校验内容
	private boolean checkNull() {
		// Returns true only when the input passes the rule for the current mode, and on success
		// copies the value into user, which doSuccessResult later persists.
		getInuptText();
		if (TextUtils.isEmpty(str_content)) {
			MyTools.showToast(this, "请填入相应内容！");
			return false;
		} else {
			if (type.equals("phone")) {
				if (!str_content.matches(phoneModel)) {
					MyTools.showToast(this, "手机号格式不正确");
					return false;
				}
				// The code is only checked for being non-empty here; whether it is correct is left
				// to the save request.
				code = et_code.getText().toString().trim();
				if (TextUtils.isEmpty(code)) {
					MyTools.showToast(this, "请输入验证码");
					return false;
				}
				user.setPhone(str_content);
			} else if (type.equals("email")) {
				if (!str_content.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					MyTools.showToast(this, "邮箱格式不正确");
					return false;
				}
				user.setEmail(str_content);
			} else if (type.equals("name")) {
				if (str_content.length() > 12) {
					MyTools.showToast(this, "昵称不要太长哦！");
					return false;
				}
				user.setName(str_content);
			} else if (type.equals("signature")) {
				// Signature and odierid have no format rule beyond being non-empty.
				user.setSignature(str_content);
			} else if (type.equals("odierid")) {
				user.setOdierid(str_content);
			}
		}
		return true;
	}

	private void getInuptText() {
		// Phone mode reads et_phone because its layout hides the et_content row.
		if (type.equals("phone")) {
			str_content = et_phone.getText().toString().trim();
		} else {
			str_content = et_content.getText().toString().trim();
		}
	}

	@Override
	public void onDestroy() {
		// Cancelled so the countdown stops updating btn_send once the screen is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

}
