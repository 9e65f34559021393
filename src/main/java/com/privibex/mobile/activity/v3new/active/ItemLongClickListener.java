/*
 * Long-click handler on the confirmed list. It maps the row position to secondItems and opens the
 * dialer with that row's phone number.
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

/** 活动结束前，长按已确认的报名人拨打其报名时留的电话 */
class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private BaoMingChanKanActivity host;

	ItemLongClickListener(BaoMingChanKanActivity host) {
		this.host = host;
	}

	/**
	 * Returning false leaves the long click unhandled, so other handling can still run.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// "1" in isEnd means the activity has ended. Position 0 is the pull header, and positions
		// past the list size are footers. All of these are ignored.
		if ("1".equals(host.isEnd) || position < 1 || position > host.secondItems.size()) {
			return false;
		}
		// Row position n maps to secondItems index n-1; for example, position 1 reads item 0.
		String phone = host.secondItems.get(position - 1).get("phone");
		if (TextUtils.isEmpty(phone)) {
			return false;
		}
		// ACTION_DIAL only fills in the number in the dialer; the user still has to press call.
		host.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
		return true;
	}
}
