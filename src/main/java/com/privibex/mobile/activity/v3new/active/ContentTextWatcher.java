package com.privibex.mobile.activity.v3new.active;

import android.text.Editable;
import android.text.TextWatcher;

/** 字数提示：备注 n/10，装备要求 n/200，其他 n/500 */
class ContentTextWatcher implements TextWatcher {

	private EditContentActivity host;

	ContentTextWatcher(EditContentActivity host) {
		this.host = host;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int max = host.type == 5 ? 10 : host.type == 11 ? 200 : 500;
		host.tipView.setText(s.length() + "/" + max);
	}
}
