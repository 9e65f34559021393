/*
 * Plain holder passed from AddressHelper to an AddressCallback; both fields are public and have no
 * defaults of their own.
 */
package com.privibex.mobile.activity.v3new.active;

/**
 * 逆地理编码的结果：地址和城市编码
 */
public class AddressResult {

	public String address;
	public String cityCode;
}
