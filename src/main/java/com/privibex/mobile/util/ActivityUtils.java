/*
 * Reports whether a service with the given class name appears in ActivityManager's list of running
 * services.
 */
package com.privibex.mobile.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Activity、Service 相关
 */
public class ActivityUtils {

	/** className 的 Service 是否在运行 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// MAX_VALUE asks for every entry. On newer Android versions the list only covers the
		// caller's own services.
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				// The match is on the fully qualified class name, exact and case-sensitive.
				if (info.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
