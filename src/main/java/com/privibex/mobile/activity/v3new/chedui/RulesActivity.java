/*
 * Lets the user pick one of three team join rules and returns the choice to the caller. The
 * starting rule comes from the "type" extra. initSelected puts a check drawable on the matching
 * option, and each option click rewrites type and redraws the checks. Saving returns result code
 * 102 with the rule's label text and its type number, while back finishes without setting a
 * result.
 */
package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.BaseActivity;
import com.valdelin.mobile.R;

public class RulesActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.btn_back)
	private ImageView ib_back;// 返回

	@ViewInject(R.id.btn_right)
	private Button btn_right;

	@ViewInject(R.id.text_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_xysh_1)
	private TextView tv_xysh;
	@ViewInject(R.id.tv_bxysh_1)
	private TextView tv_bxysh;
	@ViewInject(R.id.tv_byxjr_1)
	private TextView tv_byxjr;
	private Drawable duigou;
	// 0:自由加入，1：需要审核，2：不允许加入
	private int type = 0;

	/**
	 * init needs the injected views, so it runs only after ViewUtils.inject in onCreate.
	 */
	private void init() {
		// A missing extra defaults to 0, the free-join rule.
		type = getIntent().getIntExtra("type", 0);
		initSelected();

		duigou = getResources().getDrawable(R.drawable.chedui_rudui);
		duigou.setBounds(0, 0, duigou.getMinimumWidth(),
				duigou.getMinimumHeight());

		ActivityTaskManager.getInstance().putActivity("RulesActivity", this);
		ib_back.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setBackgroundResource(0);
		btn_right.setText(R.string.btn_text_save);
		tv_title.setText(R.string.tv_title_rule_seting);
		ib_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		tv_byxjr.setOnClickListener(this);
		tv_bxysh.setOnClickListener(this);
		tv_xysh.setOnClickListener(this);
	}

	/**
	 * Exactly one option gets the check drawable on its right side and the other two are cleared,
	 * so an earlier check never lingers. Bounds are set from the drawable's minimum size because
	 * setCompoundDrawables draws a drawable at the bounds it already has. Any type other than 0 or
	 * 1, such as 2 or -1, selects the not-allowed option.
	 */
	private void initSelected() {
		Drawable duigou = getResources().getDrawable(R.drawable.chedui_rudui);
		duigou.setBounds(0, 0, duigou.getMinimumWidth(),
				duigou.getMinimumHeight());
		if (type == 1) {
			tv_xysh.setCompoundDrawables(null, null, duigou, null);
			tv_bxysh.setCompoundDrawables(null, null, null, null);
			tv_byxjr.setCompoundDrawables(null, null, null, null);
		} else if (type == 0) {
			tv_bxysh.setCompoundDrawables(null, null, duigou, null);
			tv_xysh.setCompoundDrawables(null, null, null, null);
			tv_byxjr.setCompoundDrawables(null, null, null, null);
		} else {
			tv_byxjr.setCompoundDrawables(null, null, duigou, null);
			tv_xysh.setCompoundDrawables(null, null, null, null);
			tv_bxysh.setCompoundDrawables(null, null, null, null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ActivityTaskManager.getInstance().removeActivity("RulesActivity");
			finish();
			break;
		// The label follows the same type mapping as initSelected, so the caller gets matching
		// text and number; for example, type 1 yields the apply-to-join label.
		case R.id.btn_right:
			String data;
			if (type == 1) {
				data = getString(R.string.tv_apply_join1);
			} else if (type == 0) {
				data = getString(R.string.tv_free_jion1);
			} else {
				data = getString(R.string.tv_noallow_join);
			}
			Intent intent = new Intent();
			intent.putExtra("data", data);
			intent.putExtra("type", type);
			setResult(102, intent);
			finish();
			break;
		case R.id.tv_xysh_1:
			type = 1;
			initSelected();
			break;
		case R.id.tv_bxysh_1:
			type = 0;
			initSelected();
			break;
		case R.id.tv_byxjr_1:
			type = 2;
			initSelected();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_rules_layout);

		// Injection has to follow setContentView, since it looks up the annotated views in the
		// inflated layout.
		ViewUtils.inject(this);

		init();
	}

}
