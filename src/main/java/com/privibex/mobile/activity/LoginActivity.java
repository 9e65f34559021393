/*
 * Signs in with an account and password. The button handler checks both fields, then posts the
 * account and the MD5.getMD5 value of the password through httpSendPost. The reply arrives in
 * doSuccessResult, which builds a UserBean and copies id, weight, token and ride totals into
 * Privibex_constant. It then stores the user and a login record through DataHelper and mirrors the
 * values into the "is_nologin" preferences. Finally it reopens the main screen if it was closed
 * and closes itself through ActivityTaskManager.
 */
package com.privibex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.bean.LoginUser;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.ButtonColorFilter;
import com.privibex.mobile.util.MD5;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号、邮箱或偶地号加密码，成功后像注册一样保存登录信息
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(R.id.text_title)
	private TextView tv_title;

	@ViewInject(R.id.et_username)
	private EditText et_username;

	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;

	@ViewInject(R.id.btn_login)
	private Button btn_login;

	private DataHelper dataHelper;

	/**
	 * Set by the login button and read in doSuccessResult to record which account signed in.
	 */
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_login_layout);
		ViewUtils.inject(this);
		ActivityTaskManager.getInstance().putActivity("LoginActivity", this);
		dataHelper = new DataHelper(context);
		tv_title.setText("登录");
		btn_back.setVisibility(View.VISIBLE);
		ButtonColorFilter.setButtonFocusChanged(btn_login);
		// 填入最近登录过的帐号
		List<LoginUser> users = dataHelper.getLoginUserList();
		if (!users.isEmpty()) {
			et_username.setText(users.get(0).getUsername());
		}
	}

	@OnClick({ R.id.btn_back, R.id.btn_right, R.id.btn_login })
	private void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			startActivity(new Intent(context, RegisterActivity.class));
			break;
		case R.id.btn_login:
			// Both values are trimmed, so whitespace-only input counts as empty and is rejected by
			// the checks below.
			account = et_username.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				MyTools.showToast(context, "帐号不能为空");
			} else if (TextUtils.isEmpty(pwd)) {
				MyTools.showToast(context, "密码不能为空");
			} else {
				showProgressDialog("正在登录...");
				RequestParams params = new RequestParams();
				params.addBodyParameter("account", account);
				params.addBodyParameter("password", MD5.getMD5(pwd));
				httpSendPost("http://appapi.example:800/api/login.action", params);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void doSuccessResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Every getString/getInt/getJSONObject below throws JSONException when a key is
			// missing. Any single missing field aborts the whole save and shows "系统异常", leaving
			// nothing stored.
			JSONObject obj = jsonObject.getJSONObject("response");
			// 帐号的体重（我的资料里设的），没有时按 50
			String weight = TextUtils.isEmpty(obj.optString("weight")) ? "50" : obj.optString("weight");
			UserBean user = new UserBean(obj.getString("address"), obj.getInt("age"), obj.getString("city"),
					obj.getString("county"), obj.getString("email"), obj.getString("height"), obj.getString("inviter"),
					obj.getInt("isChange"), obj.getString("name"), obj.getString("odierid"), obj.getString("phone"),
					obj.getString("photo"), obj.getString("province"), obj.getInt("sex"), obj.getString("signature"),
					obj.getInt("type"), obj.getInt("id"), weight);
			Privibex_constant.uid = obj.getInt("id") + "";
			Privibex_constant.userWeight = weight;
			Privibex_constant.LOGINTOKEN = jsonObject.getJSONObject("extra").getString("loginToken");
			// 负值取 0
			Privibex_constant.cs = Math.max(obj.getInt("totalSportTimes"), 0);
			Privibex_constant.ys = Math.max(obj.getLong("totalSportTime"), 0);
			Privibex_constant.zlc = Math.max(obj.getDouble("totalMileage") / 1000, 0d);
			dataHelper.saveUserInfo(user);
			LoginUser loginUser = new LoginUser();
			loginUser.setUsername(account);
			loginUser.setLasttime(getTime());
			dataHelper.saveOrUpdateLoginUser(loginUser);
			// is_nologin = true is the flag ContentFragment reads to decide whether device
			// messages need a login first.
			SharedPreferences.Editor editor = getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit();
			editor.putBoolean("is_nologin", true);
			editor.putInt("cs", Privibex_constant.cs);
			editor.putString("uid", Privibex_constant.uid);
			editor.putLong("ys", Privibex_constant.ys);
			editor.putFloat("zlc", (float) Privibex_constant.zlc);
			editor.putString("weight", weight);
			editor.putString("token", Privibex_constant.LOGINTOKEN);
			// commit() writes synchronously, so the values are on disk before the screens below
			// are opened or closed.
			editor.commit();
			Toast.makeText(context, "登录成功!", Toast.LENGTH_SHORT).show();
			// 退出登录时主界面也关了：登录后重新打开
			if (!ActivityTaskManager.getInstance().isOpen("mainv1")) {
				startActivity(new Intent(context, MainActivityforv1.class));
			}
			// Closes this screen through the registry, which also drops its entry.
			ActivityTaskManager.getInstance().removeActivity("LoginActivity");
		} catch (JSONException e) {
			MyTools.showToast(context, "系统异常");
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// Local time to the second, e.g. "2020-01-02 08:05:09" format, used as the login record's
		// last-used time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
