package com.privibex.mobile.activity.v3new.chedui;

import android.text.Editable;
import android.text.TextWatcher;

/** 公告内容字数 n/500 */
class ContentWatcher implements TextWatcher {

	private CreateGongGaoActivity host;

	ContentWatcher(CreateGongGaoActivity host) {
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
		host.tipView.setText(s.length() + "/500");
	}
}
