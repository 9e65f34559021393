package com.privibex.mobile.activity.v3new.chedui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.privibex.mobile.activity.v3new.contact.PersonalDetailActivity;

/** 点申请人打开其资料（列表第 0 项是下拉头） */
class NewDYSHItemClickListener implements AdapterView.OnItemClickListener {

	private NewDYSHActivity host;

	NewDYSHItemClickListener(NewDYSHActivity host) {
		this.host = host;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 1 || position > host.dataList.size()) {
			return;
		}
		Intent intent = new Intent(host, PersonalDetailActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("fuid", host.dataList.get(position - 1).get("uid"));
		host.startActivity(intent);
	}
}
