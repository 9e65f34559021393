/*
 * On a broadcast whose "reason" extra is "homekey", sets isStop to true in the is_nologin
 * preferences. Any other reason, or a missing one, is ignored.
 */
package com.privibex.mobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听 Home 键（ACTION_CLOSE_SYSTEM_DIALOGS，reason homekey）：和返回键第一次按下一样记下 isStop
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("homekey".equals(intent.getStringExtra("reason"))) {
			// commit writes synchronously before onReceive returns; mode 0 is MODE_PRIVATE.
			context.getSharedPreferences("is_nologin", 0).edit().putBoolean("isStop", true).commit();
		}
	}
}
