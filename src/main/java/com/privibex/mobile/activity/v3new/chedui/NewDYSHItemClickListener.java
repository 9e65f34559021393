/*
 * Opens an applicant's profile, reusing PersonItemClickListener with the host's dataList.
 */
package com.privibex.mobile.activity.v3new.chedui;

import com.privibex.mobile.activity.v3new.contact.PersonItemClickListener;

/** 点申请人打开其资料（列表第 0 项是下拉头） */
class NewDYSHItemClickListener extends PersonItemClickListener {

	/**
	 * Keeps the dataList object as it is at construction; if the host swaps in a new list, this
	 * listener keeps the old one.
	 */
	NewDYSHItemClickListener(NewDYSHActivity host) {
		super(host, host.dataList);
	}
}
