/*
 * Lets the user set an alarm phone number for a device. The imei and any current number come from
 * the launching intent, and the number is prefilled with the cursor at its end. The right-hand
 * confirm button validates the input, then sends it with httpSendGet using a URL built by
 * Privibex_url.s2OrderUrl. On success, a dialog confirms the change and closes the screen. Each
 * shown exit path clicks DoteyManageFragment.btn_refresh first, so the previous list reloads.
 */
package com.privibex.mobile.activity.guanjia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.common.Privibex_url;
import com.privibex.mobile.dialog.BaseHintDialog;
import com.privibex.mobile.dialog.YesDialog;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/*
 * @Title:  SetBaoJingPhoneActivity.java   
 * @package com.privibex.mobile.activity.guanjia   
 * @Description: 设置报警手机号
 */
public class SetBaoJingPhoneActivity extends BaseActivity {
	/** 第一个手机输入框 */
	@ViewInject(R.id.et_phone1) private EditText et_phone1;
	/** 确定按钮 */
	@ViewInject(R.id.btn_confirm) private Button btn_confirm;
	/** 返回按钮 */
	@ViewInject(R.id.btn_back) private ImageView btn_back;
    /** 中间标题文本 */
	@ViewInject(R.id.text_title) private TextView tv_title;
    /** 右侧按钮,用于确认 */
	@ViewInject(R.id.btn_right) private Button btn_right;
	/** 传进来的imei */
	private String str_imei;
	/** 传进来的phone */
	private String str_inPhone;
	/** 展示第一个手机号 */
	private String str_phone1;
	
	/** 手机号格式 */
    private String phoneModel = "^[1]\\d{10}$";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_set_baojing_layout);
		ViewUtils.inject(this);

		initView();
		// 写入当前页面标识
		ActivityTaskManager.getInstance().putActivity("SetBaoJingPhoneActivity", this);
		
		Intent intent = getIntent();
		str_imei = intent.getStringExtra("imei");
		str_inPhone = intent.getStringExtra("phone");
		if (!TextUtils.isEmpty(str_inPhone)) {
			et_phone1.setText(str_inPhone);
			// Puts the cursor after the prefilled number, so typing appends to it.
			et_phone1.setSelection(str_inPhone.length());
		}
	}

	private void initView() {
		// 控制顶部标题栏各组件显示隐藏
		tv_title.setText(R.string.dj_set);
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setText("确认");
	}

	/** 点击事件统一处理方法 */
	@OnClick({ R.id.btn_back, R.id.btn_confirm, R.id.btn_right })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			// Clicks the static refresh button of DoteyManageFragment before closing; this
			// requires that button to have been created already.
			DoteyManageFragment.btn_refresh.performClick();//返回前触发刷新
			this.finish();
			break;
		case R.id.btn_right:
			// checkNull reads the field into str_phone1, so the URL below uses the trimmed value
			// that was just validated.
			if (checkNull()) {
				showProgressDialog("加载中...");
				String url = Privibex_url.s2OrderUrl(str_imei, "S2", str_phone1);
				httpSendGet(url);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void doSuccessResult(String result) {
		// The confirmation dialog closes the screen only when its button is pressed, through
		// endData.
		super.doSuccessResult(result);
		new YesDialog(this, "号码设置成功", "确定", new BaseHintDialog.OnActionClickListener() {

			@Override
			public void onAction(BaseHintDialog dialog) {
				endData();
			}
		}).show();
		
		
	}
	
	@Override
	protected void doFailResult() {
		super.doFailResult();
	}
	
	@Override
	protected void doFail() {
		super.doFail();
	}

	private void endData() {
		DoteyManageFragment.btn_refresh.performClick();//返回前触发刷新
		finish();
	}
	
	/** 检查输入框是否填写完成 */
	private boolean checkNull() {
		boolean result = false;
		// Must run before the checks, because they test str_phone1 rather than reading the field
		// directly.
		getInuptText();

		if ("".equals(str_phone1) || str_phone1 == null) {
			result = false;
			MyTools.showToast(this, "手机号不能为空");
		} else {
			// phoneModel requires "1" followed by exactly ten digits: an 11-digit number starting
			// with 1 passes, while a 10-digit number or one starting with 2 fails.
			if (!str_phone1.matches(phoneModel)) {
				result = false;
				MyTools.showToast(this, "手机号格式不正确");
			} else {
				result = true;
			}
		}
		return result;
	}

	/** 获取输入框内的文本 */
	private void getInuptText() {
		str_phone1 = et_phone1.getText().toString().trim();
	}

	@Override
	public void onBackPressed() {
		// The system back key triggers the same refresh as the title-bar back button.
		DoteyManageFragment.btn_refresh.performClick();//返回前触发刷新
		super.onBackPressed();
	}
}
