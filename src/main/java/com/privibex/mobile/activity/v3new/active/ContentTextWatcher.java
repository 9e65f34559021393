/*
 * Shows a live "count/max" character counter in a TextView. afterTextChanged rewrites the tip on
 * every edit, and the max is fixed when the watcher is built.
 */
package com.privibex.mobile.activity.v3new.active;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/** 字数提示 n/max：备注 n/10，装备要求 n/200，其他 n/500 */
public class ContentTextWatcher implements TextWatcher {

	private TextView tipView;
	private int max;

	/**
	 * For example, on the remark screen (type 5), typing "abc" shows "3/10".
	 */
	ContentTextWatcher(EditContentActivity host) {
		this(host.tipView, host.type == 5 ? 10 : host.type == 11 ? 200 : 500);
	}

	/**
	 * Lets subclasses give their own tip view and limit without going through EditContentActivity.
	 */
	protected ContentTextWatcher(TextView tipView, int max) {
		this.tipView = tipView;
		this.max = max;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * s.length() counts UTF-16 chars, so a character outside the BMP adds 2.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		tipView.setText(s.length() + "/" + max);
	}
}
