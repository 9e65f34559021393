/*
 * One screen both creates and joins a fleet group, chosen by the int extra "type": 1, also the
 * default, means create and any other value means join. initData reads the type first, then sets
 * the title, the button label and the description row from it. onClick uses the same field to pick
 * which request to send. Both requests check the name and post the uid from Privibex_constant, the
 * name, the password and MyTools' common parameters. They share one success handler that shows a
 * toast and closes the screen.
 */
package com.privibex.mobile.activity.v2new;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

public class AddNewGroupActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.text_title)
	private TextView     tv_title;
	
	@ViewInject(R.id.et_name)
	private EditText     et_name;

	@ViewInject(R.id.et_desc)
	private EditText     et_desc;
	
	@ViewInject(R.id.et_password)
	private EditText     et_password;

	@ViewInject(R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(R.id.btn_right)
	private Button btn_submit;
	
	@ViewInject(R.id.rl_desc)
	private RelativeLayout rl_desc;
	
	/**
	 * 1 selects create mode; initData replaces it with the intent extra before any click can
	 * arrive.
	 */
	private int type=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_addnew_group_layout);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		type = getIntent().getIntExtra("type", 1);
		// Stores this instance in ActivityTaskManager under the key "AddNewGroupActivity".
		ActivityTaskManager.getInstance().putActivity("AddNewGroupActivity", this);
		btn_back.setVisibility(View.VISIBLE);
		btn_submit.setVisibility(View.VISIBLE);
		btn_submit.setBackgroundResource(0);
		if(type==1){
			tv_title.setText("创建车队");
			btn_submit.setText("创建");
		}else{
			tv_title.setText("加入车队");
			btn_submit.setText("加入");
			// Join mode hides the description row, since the join request never sends desc.
			rl_desc.setVisibility(View.GONE);
		}
		// Listeners are attached here rather than with @OnClick, so clicks are handled only once
		// initData has run.
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 保存
		case R.id.btn_right:
			if(type==1){
				createGroup();
			}else{
				jionGrop();
			}
				break;

		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 加入车队
	 */
	private void jionGrop() {
		// Trimmed first, so a name of only spaces counts as empty; the request stops and focus
		// moves to the field.
		String name = et_name.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			et_name.requestFocus();
			MyTools.showToast(context,"请输入车队名称！");
			return;
		}
		// The password is optional here: an empty string is sent unchanged.
		String password= et_password.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Privibex_constant.uid);
		params.addBodyParameter("name", name);
		params.addBodyParameter("password", password);
		MyTools.addCommonParams(params);
		// The progress dialog opens only after validation, so the early return never leaves one
		// showing.
		showProgressDialog("正在申请中...");
		httpSendPost("http://api.example:800/app/addMUser.action", params);
	}

	/**
	 * 创建车队
	 */
	private void createGroup() {
		String name = et_name.getText().toString().trim();
		if(TextUtils.isEmpty(name)){
			et_name.requestFocus();
			MyTools.showToast(context,"请输入车队名称！");
			return;
		}
		String password= et_password.getText().toString().trim();
		String desc= et_desc.getText().toString().trim();
		showProgressDialog("车队创建中...");
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", Privibex_constant.uid);
		params.addBodyParameter("name", name);
		params.addBodyParameter("desc", desc);
		params.addBodyParameter("password", password);
		// Always 0 for a newly created group.
		params.addBodyParameter("isjoin", "0");
		MyTools.addCommonParams(params);
		httpSendPost("http://api.example:800/app/saveMotorcade.action", params);
	}

	@Override
	protected void doSuccessResult(String result) {
		// The reply body is not read; any success callback, from either request, counts as done.
		super.doSuccessResult(result);
		MyTools.showToast(context,"操作成功!");
		finish();
	}
}
