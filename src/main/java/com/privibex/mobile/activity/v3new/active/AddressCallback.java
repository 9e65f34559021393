/*
 * Callback through which AddressHelper hands back one reverse-geocode result.
 */
package com.privibex.mobile.activity.v3new.active;

/**
 * 逆地理编码结果回调（主线程）
 */
public interface AddressCallback {
	void onAddressResult(AddressResult result);
}
