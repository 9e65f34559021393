/*
 * Holds its own DatabaseHelper so a caller can open the database once, which triggers table
 * creation on first use, and close it later.
 */
package com.privibex.mobile.db;

import android.content.Context;

/**
 * 启动时打开一次第二个本地库（首次运行时建表）
 */
public class DBManager {

	private DatabaseHelper helper;

	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
	}

	public void openDatabase() {
		helper.open();
	}

	public void closeDatabase() {
		helper.close();
	}
}
