/*
 * Lets the user set an emergency-call contact name and phone number, stored in the "phone_setting"
 * SharedPreferences under "phone1" and "name". onCreateView inflates the layout, wires the views,
 * then fills the two fields from those preferences. The right button validates the phone and
 * writes both values back. The add icon opens ContactActivity for a result, and onActivityResult
 * copies the returned name and phone into the fields without saving them. The context captured in
 * onAttach is used for preferences and toasts, and onAttach runs before onCreateView.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/**
 * 一键呼救
 * 
 */
public class GoHelpFragment extends Fragment implements View.OnClickListener {
	// /////////////View控件定义区开头/////////////////
	private Button btn_right;
	private ImageView btn_back;
	private TextView tv_title;
	private ImageView iv_add;
	private EditText et_name;
	private EditText et_phone;
	// /////////////View控件定义区结尾区/////////////////

	// ////////////其他变量定义区开头////////////////
	private final int req_code = 101;
	private final int resu_code = 102;
	private View currentView;
	/**
	 * Set in onAttach and used by initData and onClick, so both depend on the fragment being
	 * attached first.
	 */
	private Context context;

	// ////////////其他变量定义区结尾/////////////////

	@Override
	public void onAttach(Activity activity) {
		this.context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.a_go_help_layout, container, false);
		initView(currentView);
		// Must follow initView, because initData writes into et_phone and et_name, which are null
		// until initView looks them up.
		initData();
		return currentView;
	}

	private void initData() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("phone_setting", Activity.MODE_PRIVATE);
		// Missing keys fall back to an empty string, so on first use both fields start blank.
		String phone1 = sharedPreferences.getString("phone1", "");
		String name = sharedPreferences.getString("name", "");
		et_phone.setText(phone1);
		et_name.setText(name);
	}

	private void initView(View currentView) {
		btn_back = (ImageView) currentView.findViewById(R.id.iv_left);
		tv_title = (TextView) currentView.findViewById(R.id.text_title);
		iv_add = (ImageView) currentView.findViewById(R.id.tv_add);
		et_name = (EditText) currentView.findViewById(R.id.et_id);
		et_phone = (EditText) currentView.findViewById(R.id.et_phone);

		btn_right = (Button) currentView.findViewById(R.id.btn_right);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		iv_add.setOnClickListener(this);

		tv_title.setText("一键呼救");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setImageResource(R.drawable.v1_caidan);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_left:
			showMenu();
			break;
		case R.id.btn_right:
			String phone = et_phone.getText().toString().trim();
			String name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				MyTools.showToast(context, "请填写手机号码！");
				return;
			}
			// Accepts exactly 11 digits starting with 1. "13800000000" passes, while "23800000000"
			// (wrong first digit) and "1380000000" (only 10 digits) fail.
			if (!phone.matches("^[1]\\d{10}$")) {
				MyTools.showToast(context, "手机号码格式不对！");
				return;
			}
			SharedPreferences sharedPreferences = context.getSharedPreferences("phone_setting", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("phone1", phone);
			editor.putString("name", name);
			// commit writes synchronously, so the values are stored before the success toast and
			// the menu click that follows.
			editor.commit();
			MyTools.showToast(context, "呼救号码设置成功！");
			// After saving, programmatically clicks the static MenuFragment.rl_qx view.
			MenuFragment.rl_qx.performClick();
			break;
		case R.id.tv_add:
			Intent intent = new Intent(context, ContactActivity.class);
			startActivityForResult(intent, req_code);
			break;
		default:
			break;
		}
	}

	private void showMenu() {
		// The sliding menu is a static field on MainActivityforv1, so this only works while that
		// activity has set it.
		MainActivityforv1.mSlidingMenu.toggle();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, result code, or a null intent leaves both fields unchanged.
		if (requestCode == req_code && resultCode == resu_code && data != null) {

			String name = data.getStringExtra("name");
			String phone = data.getStringExtra("phone");

			et_name.setText(name);
			et_phone.setText(phone);
		}
	}
}
