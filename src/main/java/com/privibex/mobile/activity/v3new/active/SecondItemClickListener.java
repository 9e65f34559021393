package com.privibex.mobile.activity.v3new.active;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privibex.mobile.activity.v3new.contact.PersonalDetailActivity;

/** 点报名人打开其资料（列表第 0 项是下拉头） */
class SecondItemClickListener implements AdapterView.OnItemClickListener {

	private BaoMingChanKanActivity host;

	SecondItemClickListener(BaoMingChanKanActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 1 || position > host.secondItems.size()) {
			return;
		}
		Intent intent = new Intent(host, PersonalDetailActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("fuid", host.secondItems.get(position - 1).get("uid"));
		host.startActivity(intent);
	}
}
