/*
 * Lets the user rename a device. The device id and current name arrive as the "id" and "name"
 * intent extras. The new name is posted together with the user's uid and the shown id. onCreate
 * loads the stored user before initView, and saveData relies on that user for the uid. The success
 * hook overrides BaseActivity's: it shows a toast, clicks DoteyManageFragment's static refresh
 * button so the list reloads, then closes this screen.
 */
package com.privibex.mobile.activity.lushang;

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
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

public class ModifyDeviceNameActivity extends BaseActivity implements View.OnClickListener  {
	
	private TextView      et_deviceId;
	private EditText      et_name;
	private String 		  str_id;
	private String 		  str_pwd;
	private UserBean 	  user;                       // 用户信息
	
	@ViewInject(R.id.text_title)
	private TextView     tv_title;

	@ViewInject(R.id.btn_back)
	private ImageView btn_back;

	@ViewInject(R.id.btn_right)
	private Button btn_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
        // Runs after setContentView so the @ViewInject fields resolve against the inflated layout;
        // initView dereferences them right away.
        ViewUtils.inject(this);
        user = new DataHelper(this).getUserInfo();   // 获取用户信息 
        initView();
	}
	 
	private void initView() {
		 btn_back.setVisibility(View.VISIBLE);
		 btn_right.setVisibility(View.VISIBLE);
		 // Resource id 0 clears the button background, leaving only its text.
		 btn_right.setBackgroundResource(0);
		 btn_right.setText("确认");
		 btn_right.setHeight(40);
		 tv_title.setText(R.string.modif_device);
		 
		 // Looked up by hand rather than injected; as a TextView it shows the id without letting
		 // the user edit it.
		 et_deviceId = (TextView) findViewById(R.id.et_id);      // 设备id
	     et_name = (EditText) findViewById(R.id.et_name);
	     str_id = getIntent().getStringExtra("id");
	     // Holds the "name" extra, the current device name that prefills the edit box.
	     str_pwd = getIntent().getStringExtra("name");
	     if(!TextUtils.isEmpty(str_id)){
	        	et_deviceId.setText(str_id);
	     }
	     if(!TextUtils.isEmpty(str_pwd)){
	        	et_name.setText(str_pwd);
	     }	  
	}	

	
	@Override
	@OnClick({ R.id.btn_back, R.id.btn_right })
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
		case R.id.btn_right:
			saveData();
			break;
		// 后退
		case R.id.btn_back:
			finish();
			break;		 
		default:
			break;
		}
	}
	
	private void saveData() {
		String name   = et_name.getText().toString();
		
		// Only the name is checked; the displayed id is sent as it stands, even when empty.
		if (TextUtils.isEmpty(name)) {
			MyTools.showToast(context, "请添写设备名！");
			return;
		}else{
			showProgressDialog("加载中...");
			String id  = et_deviceId.getText().toString();
			RequestParams params = new RequestParams();
			// The id parameter carries the user's uid, while the device id goes in imei.
			params.addBodyParameter("id", user.getUid()+"");
			params.addBodyParameter("imei", id);
			params.addBodyParameter("name", name);	
			httpSendPost("http://api.example:800/app/modifyDevName.action", params);
		}	
	}
	
	@Override
	protected void doSuccessResult(String result) {
		super.doSuccessResult(result);
		MyTools.showToast(this, "操作成功！");
		// performClick runs whatever listener that static button has, so this screen can start the
		// list refresh without holding the fragment.
		DoteyManageFragment.btn_refresh.performClick();
		finish();
	}
}
