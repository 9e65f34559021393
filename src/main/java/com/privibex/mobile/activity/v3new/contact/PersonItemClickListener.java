/*
 * Shared click handler that turns a list row into a PersonalDetailActivity launch. The list is
 * read at click time through the stored reference, and the row position is shifted by one to skip
 * the pull header.
 */
package com.privibex.mobile.activity.v3new.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Map;

/** 点列表里的人打开其资料：列表第 0 项是下拉头，第 n 项是 items 的第 n-1 行（uid） */
public class PersonItemClickListener implements AdapterView.OnItemClickListener {

	private Activity host;
	private List<? extends Map<String, String>> items;

	public PersonItemClickListener(Activity host, List<? extends Map<String, String>> items) {
		this.host = host;
		this.items = items;
	}

	/**
	 * Position 0 and positions past items.size(), such as footers, are ignored. For example, with
	 * 3 items, position 3 opens items[2] and position 4 does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 1 || position > items.size()) {
			return;
		}
		Intent intent = new Intent(host, PersonalDetailActivity.class);
		// Always sends type 1 along with the uid.
		intent.putExtra("type", 1);
		intent.putExtra("fuid", items.get(position - 1).get("uid"));
		host.startActivity(intent);
	}
}
