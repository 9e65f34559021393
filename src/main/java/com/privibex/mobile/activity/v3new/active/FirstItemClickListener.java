/*
 * Opens the profile of a pending sign-up; the work is done in PersonItemClickListener.
 */
package com.privibex.mobile.activity.v3new.active;

import com.privibex.mobile.activity.v3new.contact.PersonItemClickListener;

/** 点报名人打开其资料（列表第 0 项是下拉头） */
class FirstItemClickListener extends PersonItemClickListener {

	/**
	 * Stores the firstItems list itself, so later changes to that same list are seen at click
	 * time.
	 */
	FirstItemClickListener(BaoMingChanKanActivity host) {
		super(host, host.firstItems);
	}
}
