/*
 * Handles a successful RongIM connection by logging which user id it connected as, under the
 * "rong" tag.
 */
package com.privibex.mobile.activity.v4new;

import com.privibex.mobile.util.LogUtil;

import io.rong.imlib.RongIMClient;

/**
 * 融云连接结果
 */
class ConnectCallback extends RongIMClient.ConnectCallback {
	private final MainActivityforv1 host;

	ConnectCallback(MainActivityforv1 host) {
		this.host = host;
	}

	/**
	 * Only success is handled here; nothing else happens on this path besides the log line.
	 */
	@Override
	public void onSuccess(String userId) {
		LogUtil.i("rong", host.getClass().getSimpleName() + " connected as " + userId);
	}
}
