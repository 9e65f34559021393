/*
 * Static helpers, several of which just forward to PublicUtil. The coordinate helpers shift device
 * coordinates to map coordinates by subtracting fixed offsets, and shift them back by adding the
 * offsets, passing values as strings. toMapLatLng builds a LatLng from the shifted pair.
 */
package com.privibex.mobile.util;

import android.app.Activity;
import android.content.Context;

import com.amap.api.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间、数字、界面尺寸和设备坐标的工具（v3 起的界面使用）
 */
public class DateUtils {

	/** 设备坐标与地图坐标的偏移 */
	private static final double LAT_OFFSET = 0.006;
	private static final double LON_OFFSET = 0.0065;

	/** 毫秒时间按 pattern 格式化 */
	public static String formatTime(long time, String pattern) {
		// Creates a new SimpleDateFormat on each call, using the default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 当前时间按 pattern 格式化 */
	public static String formatNow(String pattern) {
		return formatTime(System.currentTimeMillis(), pattern);
	}

	/** 同一格式的两个时间，first 是否早于 second */
	public static boolean isBefore(String first, String second) {
		// This is a plain string comparison, so it only orders correctly for fixed-width,
		// zero-padded formats with larger units first. "09:05" sorts before "10:00", but "9:05"
		// sorts after it.
		return first.compareTo(second) < 0;
	}

	/** 保留 n 位小数 */
	public static String formatDecimal(double value, int n) {
		return PublicUtil.keepNumPoint(value, n);
	}

	public static int dip2px(Context context, float dp) {
		return PublicUtil.dip2px(context, dp);
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void hideSoftInput(Activity activity) {
		PublicUtil.hidenSoftInput(activity);
	}

	/** 11 位、1 开头的手机号 */
	public static boolean isPhoneNumber(String phone) {
		// Accepts a 1 followed by exactly ten digits; null returns false.
		return phone != null && phone.matches("^[1]\\d{10}$");
	}

	/** 设备坐标转地图坐标 {纬度, 经度} */
	public static String[] toMapCoords(String lat, String lon) {
		// Non-numeric input throws NumberFormatException. Latitude "30.0" becomes about 29.994.
		return new String[] { String.valueOf(Double.parseDouble(lat) - LAT_OFFSET),
				String.valueOf(Double.parseDouble(lon) - LON_OFFSET) };
	}

	/** 地图坐标转设备坐标 {纬度, 经度} */
	public static String[] toDeviceCoords(double lat, double lon) {
		// Adding the offsets back undoes toMapCoords, up to floating-point rounding.
		return new String[] { String.valueOf(lat + LAT_OFFSET), String.valueOf(lon + LON_OFFSET) };
	}

	public static LatLng toMapLatLng(String lat, String lon) {
		String[] coords = toMapCoords(lat, lon);
		return new LatLng(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
	}
}
