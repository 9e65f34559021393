/*
 * Collects a remark in one text field and lets the user clear it or confirm it. A text watcher
 * shows the delete icon only while the field holds text. The save button accepts the input only if
 * it is non-blank after trimming, and on acceptance saveData closes the screen.
 */
package com.privibex.mobile.activity.guanjia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/*
 * @Title:  AddRemarkActivity.java   
 * @package com.privibex.mobile.activity.guanjia   
 * @Description: 添加备注
 */
public class AddRemarkActivity extends Activity {

    /** 备注输入框 */
	@ViewInject(R.id.et_username) private EditText et_remark;
	/** 删除按钮 */
	@ViewInject(R.id.iv_delete) private ImageView iv_delete;
	/** 返回按钮 */
	@ViewInject(R.id.btn_back) private ImageView btn_back;
    /** 中间标题文本 */
	@ViewInject(R.id.text_title) private TextView tv_title;
    /** 右侧按钮,用于保存 */
	@ViewInject(R.id.btn_right) private Button btn_right;
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, so typing starts only after the
		// user taps the field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_remark);
		ViewUtils.inject(this);

		context = this;
		
		initView();
		// Registered after ViewUtils.inject, because et_remark and iv_delete are only filled in by
		// the injection.
		et_remark.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including setText("") from the delete icon, so clearing
				// the field also hides the icon.
				if(s.length()>0){
					iv_delete.setVisibility(View.VISIBLE);
				}else{
					iv_delete.setVisibility(View.GONE);
				}
			}
		});
	}


	private void initView() {
		// 控制顶部标题栏各组件显示隐藏
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setText("备注");
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		// Resource id 0 removes the button's background, so it shows as plain "保存" text in the
		// title bar.
		btn_right.setBackgroundResource(0);
		btn_right.setText("保存");
	}
	
	@OnClick({ R.id.btn_back, R.id.iv_delete, R.id.btn_right })
	private void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.iv_delete:
			et_remark.setText("");
			break;
		case R.id.btn_right:
			// Trimming first makes input of only spaces count as empty, so it shows the toast
			// instead of saving.
			if(!TextUtils.isEmpty(et_remark.getText().toString().trim())){
				saveData();
			}else{
				MyTools.showToast(context, "请填写备注信息！");
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Only closes the screen; the remark text is not passed back to the caller here.
	 */
	private void saveData() {
		finish();
	}
	
}
