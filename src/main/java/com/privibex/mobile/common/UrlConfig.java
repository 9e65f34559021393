/*
 * Builds request URLs by joining a fixed base address either to a path kept in string resources
 * (getUrl) or to "app/" with an action name and name/value pairs, which are handed to
 * Privibex_url.build. There is one instance per process. It is created lazily under a class lock
 * and keeps only the application context, so the first caller's activity is not held.
 */
package com.privibex.mobile.common;

import android.content.Context;

/**
 * v3/v4/v5 接口地址：基础地址 + 字符串资源中的接口路径（values/urls.xml）
 */
public class UrlConfig {

	private static final String BASE_URL = "http://api.example:800/";

	private static UrlConfig instance;

	private Context context;

	private UrlConfig(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UrlConfig getInstance(Context context) {
		if (instance == null) {
			instance = new UrlConfig(context);
		}
		return instance;
	}

	public String getUrl(int resId) {
		return BASE_URL + context.getString(resId);
	}

	/** 我的车队 */
	public String getMyMotorcadeUrl(String uid) {
		return Privibex_url.build(BASE_URL + "app/", "myMotorcade", "uid", uid);
	}

	/** 我的聊天群（车队） */
	public String getGroupListUrl(String uid) {
		return Privibex_url.build(BASE_URL + "app/", "findGroupList", "uid", uid);
	}

	/** 设备位置 */
	public String buildDeviceUrl(String imei, int type) {
		return Privibex_url.build(BASE_URL + "app/", "findLocation", "imei", imei, "type", String.valueOf(type));
	}
}
