/*
 * Changes the logged-in user's password. onClick runs checkData, which trims the three fields and
 * checks them, and only when every check passes posts the old and new passwords, each MD5-hashed,
 * under the user id. The confirmation field is compared locally and not sent. A successful reply
 * shows a dialog whose button closes the screen.
 */
package com.privibex.mobile.activity.wode;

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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.BaseHintDialog;
import com.privibex.mobile.dialog.YesDialog;
import com.privibex.mobile.util.MD5;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/**
 * 功能描述:修改密码
 */
public class ModifyPwdActivity extends BaseActivity {
	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_right)
	private Button btn_right;

	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.et_old_pwd)
	private EditText et_old_pwd;
	@ViewInject(R.id.et_new_pwd)
	private EditText et_new_pwd;
	@ViewInject(R.id.et_repwd)
	private EditText et_repwd;
	private String oldpwd;
	private String newpwd;
	private String repwd;

	// 登录的用户信息
	private UserBean user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_modify_pwd_layout);
		ViewUtils.inject(this);
		ActivityTaskManager.getInstance().putActivity("ModifyPwdActivity", this);
		// Loaded once; its uid becomes the "id" query parameter of the request.
		user = new DataHelper(context).getUserInfo();
		initView();
	}

	private void initView() {
		tv_title.setText("修改密码");
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("确认");
		btn_right.setBackgroundResource(0);
	}

	@OnClick({
			R.id.btn_back, R.id.btn_right
	})
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:
				if (checkData()) {
					showProgressDialog("加载中...");
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id", user.getUid() + "");
					// Both passwords are hashed with MD5.getMD5 before they go into params.
					params.addBodyParameter("opwd", MD5.getMD5(oldpwd));
					params.addBodyParameter("npwd", MD5.getMD5(newpwd));
					// MyTools.addCommonParams adds its shared parameters just before posting.
					MyTools.addCommonParams(params);
					httpSendPost("http://api.example:800/app/modifyPassword.action", params);
				}
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		// The screen closes only from the dialog's button, so the user sees the confirmation
		// first.
		new YesDialog(context, "您已成功修改密码！", "确认", new BaseHintDialog.OnActionClickListener() {
			@Override
			public void onAction(BaseHintDialog dialog) {
				ModifyPwdActivity.this.finish();

			}
		}).show();
	}

	// 验证内容
	private boolean checkData() {
		// Checks run in order and stop at the first failure with its own toast: an empty old, new
		// or repeat field, a space in the new or repeat password, a new length outside 6–16, then
		// a mismatch; e.g. "abc12" fails as too short. The old password is only checked for being
		// non-empty. Because inputs are trimmed first, leading or trailing spaces are dropped
		// rather than rejected.
		getInuptText();
		if (TextUtils.isEmpty(oldpwd)) {
			MyTools.showToast(this, "请输入原密码");
			return false;
		} else if (TextUtils.isEmpty(newpwd)) {
			MyTools.showToast(this, "请输入新密码");
			return false;
		} else if (TextUtils.isEmpty(repwd)) {
			MyTools.showToast(this, "请确认新密码");
			return false;
		} else if (newpwd.contains(" ") || repwd.contains(" ")) {
			MyTools.showToast(this, "密码不能包含空格");
			return false;
		} else if (newpwd.length() < 6) {
			MyTools.showToast(this, "密码长度至少为6位");
			return false;
		} else if (newpwd.length() > 16) {
			MyTools.showToast(this, "密码长度不能超过16位");
			return false;
		} else if (!newpwd.equals(repwd)) {
			MyTools.showToast(this, "两次密码输入不一致");
			return false;
		}
		return true;
	}

	// 获取输入内容
	private void getInuptText() {
		oldpwd = et_old_pwd.getText().toString().trim();
		newpwd = et_new_pwd.getText().toString().trim();
		repwd = et_repwd.getText().toString().trim();
	}

}
