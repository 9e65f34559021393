/*
 * Builds GET request URLs as plain strings. Each public method picks one of six host prefixes and
 * an action name and passes key/value pairs to build, which appends ".action" and a query string
 * with URL-encoded values. Nothing here sends a request.
 */
package com.privibex.mobile.common;

import com.privibex.mobile.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * v2 接口地址（参数放在 URL 中）
 */
public class Privibex_url {

	/** 设备和指令 */
	private static final String DEVICE = "http://oldappapi.example:800/service/";
	/** 授权申请和消息 */
	private static final String EMPOWER = "http://api.example:800/service/";
	/** 被授权人列表 */
	private static final String VENDOR = "http://api.vendor.example:800/app/";
	/** 路书 */
	private static final String ROUTE = "http://appapi.example:800/route/";
	/** 车队、版本 */
	private static final String APP = "http://api.example:800/app/";
	/** 帐号 */
	private static final String ACCOUNT = "http://appapi.example:800/api/";

	/**
	 * host + action.action?k1=v1&k2=v2...，值做 URL 编码
	 */
	static String build(String host, String action, String... kv) {
		// Example: build(DEVICE, "findLock", "imei", "86 01") gives the DEVICE prefix followed by
		// "findLock.action?imei=86+01".
		StringBuilder sb = new StringBuilder(host).append(action).append(".action");
		// Reads kv as key, value pairs; with an odd count the last key has no value and is
		// skipped. Keys are appended without encoding.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append(i == 0 ? '?' : '&').append(kv[i]).append('=').append(encode(kv[i + 1]));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty parameter such as "id=", and spaces encode as "+".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java runtime must support, so this branch returns the raw
			// value only in theory.
			return value;
		}
	}

	public static String findDeviceUrl(String uid) {
		return build(DEVICE, "findDevice", "id", uid);
	}

	public static String findAllDeviceURL(String uid) {
		return build(DEVICE, "findAllDevice", "id", uid);
	}

	public static String ckOrderUrl(String imei, String type) {
		return build(DEVICE, "ckOrder", "imei", imei, "type", type);
	}

	public static String s2OrderUrl(String imei, String type, String phone) {
		return build(DEVICE, "s2Order", "imei", imei, "type", type, "paramOne", phone);
	}

	public static String scfLockOrderUrl(String imei, String type, String paramOne, String paramTwo) {
		return build(DEVICE, "scfOrder", "imei", imei, "type", type, "paramOne", paramOne, "paramTwo", paramTwo);
	}

	public static String findLockUrl(String imei) {
		return build(DEVICE, "findLock", "imei", imei);
	}

	public static String unLockUrl(String imei, String password) {
		return build(DEVICE, "unLock", "imei", imei, "password", password);
	}

	public static String findLocationUrl(String imei) {
		return build(DEVICE, "findLocation", "imei", imei);
	}

	public static String deleteEmpowerURL(String eid) {
		return build(EMPOWER, "deleteEmpower", "id", eid);
	}

	public static String deleteMessageURL(String msgid) {
		return build(EMPOWER, "deleteMessage", "id", msgid);
	}

	public static String findAllMessageUrl(String uid) {
		return build(EMPOWER, "findAllMessage", "id", uid);
	}

	public static String saveEmpowerUrl(String name, String imei) {
		return build(EMPOWER, "saveEmpower", "name", name, "imei", imei);
	}

	public static String findAllUserURL(String imei) {
		return build(VENDOR, "findAllUser", "imei", imei);
	}

	public static String findAllRouteURL(String uid, String type, String sareacode) {
		return build(ROUTE, "findAllRoute", "uid", uid, "type", type, "sareacode", sareacode);
	}

	public static String findMotorcade(String uid) {
		return build(APP, "findMotorcade", "uid", uid);
	}

	public static String findVersionURL(String type) {
		return build(APP, "findVersion", "type", type);
	}

	/** 邮箱注册，密码以 MD5 发送 */
	public static String registerUrl(String email, String pwd, String code) {
		// Hashing happens before build, so encode sees the hash string; email and code go in as
		// given.
		return build(ACCOUNT, "register", "email", email, "password", MD5.getMD5(pwd), "code", code);
	}
}
