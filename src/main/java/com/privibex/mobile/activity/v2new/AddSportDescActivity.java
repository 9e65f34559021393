/*
 * Edits the title and content of an entry identified by the "did" extra and returns the saved text
 * to the caller. When the "isup" extra is "0", the change is written only to the local ContactDao
 * and the screen closes at once. Otherwise it is posted to the server, and the local copy is
 * updated and the screen closed only in doSuccessResult. On failure the dialog is dismissed and
 * the screen stays open, so the user can retry.
 */
package com.privibex.mobile.activity.v2new;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.db.ContactDao;
import com.privibex.mobile.util.MyTools;
import com.privibex.mobile.util.NetworkUtils;
import com.valdelin.mobile.R;

/**
 * 修改路书的标题和内容
 */
public class AddSportDescActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView backButton;

	@ViewInject(R.id.text_title)
	private TextView titleView;

	@ViewInject(R.id.btn_right)
	private Button rightButton;

	@ViewInject(R.id.tv_title)
	private TextView titleText;

	@ViewInject(R.id.tv_content)
	private TextView contentText;

	private final int requestCode = 7;
	private String title;
	private String content;
	/**
	 * Must be non-null when saveDesc runs, because it is compared with isUp.equals("0").
	 */
	private String isUp;
	private String didId;
	private ContactDao descStore;

	private void initViews() {
		descStore = new ContactDao(context);
		backButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.tv_title_qxbj);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(0);
		rightButton.setText(R.string.btn_text_save);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		isUp = getIntent().getStringExtra("isup");
		didId = getIntent().getStringExtra("did");
		titleText.setText(title);
		contentText.setText(content);
	}

	/**
	 * Runs with title and content already replaced by the edited text from onClick.
	 */
	private void saveDesc() {
		showProgressDialog(getString(R.string.toast_gj_content_save_tip));
		// "0" takes the local-only path. Any other value needs the network.
		if(isUp.equals("0")){
			descStore.update(didId, title, content);
			returnResult();
		} else {
			if(!NetworkUtils.isNetworkAvailable(context)){
				MyTools.showToast(context, R.string.net_tip);
				// The dialog shown above must be dismissed here, because no request is sent and no
				// callback will close it.
				dismissDialog();
				return;
			}
			RequestParams params = new RequestParams();
			// The uid is turned into a string by concatenation. The entry id goes in the query,
			// and the text goes in the POST body.
			params.addQueryStringParameter("id", Privibex_constant.uid + "");
			params.addQueryStringParameter("pid", didId);
			params.addBodyParameter("title", title);
			// The content is sent under the body key "context", not "content".
			params.addBodyParameter("context", content);
			httpSendPost(UrlConfig.getInstance(context).getUrl(R.string.modifyPositionStatistics), params);
		}
	}
	
	private void returnResult() {
		Intent data = new Intent();
		data.putExtra("title", title);
		data.putExtra("content", content);
		// Result code 7 tells the caller to read the new "title" and "content" extras.
		setResult(requestCode, data);
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	@Override
	protected void doSuccessResult(String response) {
		super.doSuccessResult(response);
		MyTools.showToast(context, R.string.toast_gj_save_sucess_tip);
		dismissDialog();
		// The local copy is updated only after the server accepts the change, so a failed post
		// leaves it unchanged.
		descStore.update(didId, title, content);
		returnResult();
	}
	
	@Override
	protected void doFailResult() {
		// Keeps the edited text on screen, so pressing save again resends it.
		super.doFailResult();
		dismissDialog();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		case R.id.btn_right:
			title = titleText.getText().toString();
			content = contentText.getText().toString();
			// The title is checked first, so an empty title and empty content show only the title
			// message.
			if(TextUtils.isEmpty(title)){
				MyTools.showToast(context, R.string.toast_lushu_title_input_tip);
				return;
			}else if(TextUtils.isEmpty(content)){
				MyTools.showToast(context, R.string.toast_lushu_content_input_tip);
				return;
			}else{
				saveDesc();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_sport_desc_layout);
		ViewUtils.inject(this);
		initViews();
	}
}
