/*
 * Lets the user edit one block of text and returns it to the calling screen as the activity
 * result. onCreate inflates the layout, injects the annotated views and then calls initViews,
 * which reads the integer "type" extra. That value picks the title, hint and prefilled text, and
 * for some types a length filter and counter text. Save hides the keyboard and runs
 * checkAndSubmit; if validation passes, returnResult puts the trimmed text under "data" and uses
 * the type itself as the result code. Back finishes without setting a result.
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.privibex.mobile.activity.BaseActivity;
import com.privibex.mobile.util.DateUtils;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

public class EditContentActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.btn_back)
	private ImageView btnBack;

	@ViewInject(R.id.btn_right)
	private Button btnRight;

	@ViewInject(R.id.text_title)
	private TextView titleView;

	@ViewInject(R.id.et_desc)
	private EditText descEdit;

	@ViewInject(R.id.tv_tip)
	TextView tipView;

	private String hint = "";
	private String content = "";
	int type;

	private void initViews() {
		// Fallback hint, kept only when type matches none of the branches below.
		hint = getString(R.string.toast_active_edit_equip_require);
		// With the default 0 no branch matches, so content stays "" and the title is left as the
		// layout sets it.
		type = getIntent().getIntExtra("type", 0);
		btnRight.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		if (type == 10) {
			titleView.setText(R.string.tv_active_introduce_active);
			// Types 10 to 13 read the prefilled text from "content", while types 4 and 5 read it
			// from "data"; a missing extra gives null, which TextUtils.isEmpty below treats as
			// empty.
			content = getIntent().getStringExtra("content");
			hint = getString(R.string.tv_active_desc_active);
		} else if (type == 11) {
			// Only types 11 and 5 limit what can be typed: 200 and 10 characters.
			InputFilter[] filters = { new InputFilter.LengthFilter(200) };
			descEdit.setFilters(filters);
			titleView.setText(R.string.tv_active_equip_require);
			content = getIntent().getStringExtra("content");
			hint = getString(R.string.tv_active_write_equip_active);
		} else if (type == 12) {
			titleView.setText(R.string.tv_active_matters_need_attention);
			hint = getString(R.string.tv_active_write_attention_active);
			content = getIntent().getStringExtra("content");
		} else if (type == 13) {
			titleView.setText(R.string.tv_active_disclaimer);
			content = getIntent().getStringExtra("content");
			hint = getString(R.string.tv_active_write_disclaimer_active);
		} else if (type == 4) {
			titleView.setText(R.string.tv_active_desc);
			content = getIntent().getStringExtra("data");
			hint = getString(R.string.tv_active_write_desc_cd);
		} else if (type == 5) {
			InputFilter[] filters = { new InputFilter.LengthFilter(10) };
			descEdit.setFilters(filters);
			titleView.setText(R.string.btn_text_remark);
			content = getIntent().getStringExtra("data");
			hint = getString(R.string.tv_active_write_remark);
		}

		descEdit.setHint(hint);
		// When content is empty and type is neither 5 nor 11, the counter is not set here at all.
		if (!TextUtils.isEmpty(content)) {
			if (type == 5) {
				tipView.setText(content.length() + "/10");
			} else {
				// Every prefilled type other than 5 gets a "/500" counter here, e.g. 37 characters
				// shows "37/500"; type 11 is overwritten just below.
				tipView.setText(content.length() + "/500");
			}

			descEdit.setText(content);
		} else {
			if (type == 5) {
				tipView.setText("0/10");
			}
		}

		// Runs after the generic block so type 11's "/200" counter replaces the "/500" text set
		// above.
		if (type == 11) {
			if (!TextUtils.isEmpty(content)) {
				tipView.setText(content.length() + "/200");
			} else {
				tipView.setText("0/200");
			}
		}

		btnRight.setBackgroundResource(0);
		btnRight.setText(R.string.btn_text_save);
		descEdit.addTextChangedListener(new ContentTextWatcher(this));
	}

	private void checkAndSubmit() {
		String toSubmit = descEdit.getText().toString().trim();
		// Type 5 may be submitted blank; every other type needs non-blank text after trimming.
		if (TextUtils.isEmpty(toSubmit) && type != 5) {
			MyTools.showToast(context, R.string.tv_active_write_other_content);
		} else {
			int len = toSubmit.length();
			// Only type 10 has a length range, measured after trim: "abc" (3) is rejected, 4 to
			// 500 characters pass.
			if (type == 10 && (len < 4 || len > 500)) {
				MyTools.showToast(context, R.string.tv_active_input_four_to_fivehandrand);
			} else {
				returnResult();
			}
		}
	}

	protected void returnResult() {
		Intent intent = new Intent();
		// Reads and trims the field again rather than receiving the value from checkAndSubmit.
		String toSubmit = descEdit.getText().toString().trim();
		intent.putExtra("data", toSubmit);
		// The caller tells which field came back by the result code, e.g. 11 for the equipment
		// text.
		setResult(type, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			DateUtils.hideSoftInput(this);
			checkAndSubmit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_edit_content_layout);
		// Must follow setContentView and precede initViews, since the @ViewInject fields are null
		// until injected.
		ViewUtils.inject(this);
		initViews();
	}
}
