/*
 * Sends user feedback: the confirm button trims the text and rejects it if empty, otherwise posts
 * it with the user id as query parameter. A successful reply shows a thank-you toast and closes
 * the screen.
 */
package com.privibex.mobile.activity.wode;

import android.os.Bundle;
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
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

/**
 * 意见反馈界面
 */
public class OpinionActivity extends BaseActivity {

	@ViewInject(R.id.btn_back)
	private ImageView btn_back;
	@ViewInject(R.id.btn_right)
	private Button btn_right;

	@ViewInject(R.id.text_title)
	private TextView tv_title;

	@ViewInject(R.id.et_content)
	private EditText et_content;

	private String content;
	private UserBean user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_opinion_layout);
		ViewUtils.inject(this);
		initView();
		// Loaded after initView, but only needed once the confirm button is clicked.
		user = new DataHelper(this).getUserInfo();
		ActivityTaskManager.getInstance().putActivity("OpinionActivity", this);
	}

	private void initView() {
		tv_title.setText("意见反馈");
		btn_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setText("确认");
	}

	@OnClick(
			{
					R.id.btn_back, R.id.btn_right
			}
	)
	private void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_right:
				content = et_content.getText().toString().trim();
				// Trimming first means whitespace-only text counts as empty and gets the toast
				// instead of a request.
				if (content != null && !"".equals(content)) {
					showProgressDialog("加载中...");
					RequestParams params = new RequestParams();
					params.addQueryStringParameter("id", user.getUid() + "");
					params.addBodyParameter("content", content);
					httpSendPost("http://api.example:800/app/saveFeedback.action", params);
				} else {
					MyTools.showToast(this, "输入内容不能为空");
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
		// The screen is only closed here, after a successful post.
		MyTools.showToast(context, "提交成功,感谢您的宝贵意见!");
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
