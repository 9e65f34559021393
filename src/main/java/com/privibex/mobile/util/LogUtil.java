/*
 * Logging entry points with empty bodies, so every call takes a tag and a message and returns
 * without writing anything.
 */
package com.privibex.mobile.util;

public class LogUtil {

	public static void i(String tag, String log) {
	}

	public static void e(String tag, String log) {
	}

	public static void v(String tag, String log) {
	}

	public static void d(String tag, String log) {
	}

	public static void log(String tag, String log) {
	}

}
