/*
 * Shows text passed in the "data" extra read-only, under a title picked by the "type" extra, with
 * a back button that finishes. Types 0 to 3 choose one of four titles and any other value leaves
 * the layout's title. When the text is empty or missing, the no-data string is shown instead.
 */
package com.privibex.mobile.activity.v3new.active;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.valdelin.mobile.R;

public class ShowContentActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView backButton;

	@ViewInject(R.id.text_title)
	private TextView titleView;

	@ViewInject(R.id.tv_content)
	private TextView contentView;

	private String content;
	private String noDataText;
	private int type = 0;

	private void initViews() {
		// These type codes 0 to 3 use the same titles that EditContentActivity selects with 10 to
		// 13.
		type = getIntent().getIntExtra("type", 0);
		content = getIntent().getStringExtra("data");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		noDataText = getString(R.string.tv_no_data);
		if (type == 0) {
			titleView.setText(R.string.tv_active_introduce_active);
		} else if (type == 1) {
			titleView.setText(R.string.tv_active_equip_require);
		} else if (type == 2) {
			titleView.setText(R.string.tv_active_matters_need_attention);
		} else if (type == 3) {
			titleView.setText(R.string.tv_active_disclaimer);
		}
		// Also covers a missing "data" extra, which arrives as null.
		if (TextUtils.isEmpty(content)) {
			contentView.setText(noDataText);
		} else {
			contentView.setText(content);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_show_content_layout);
		// Injection must follow setContentView and precede initViews, since the annotated fields
		// are null until then.
		ViewUtils.inject(this);
		initViews();
	}
}
