/*
 * Keeps a process-wide map from a chosen name to a live Activity, so one screen can close another
 * or check whether it is still open. Screens register with putActivity in onCreate and call
 * removeActivity in onDestroy. A second put under the same name replaces the earlier entry without
 * finishing it.
 */
package com.privibex.mobile.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 打开着的 Activity 的登记表（按名字），用于关闭指定界面或全部界面
 */
public class ActivityTaskManager {

	private static ActivityTaskManager instance;

	private final HashMap<String, Activity> activities = new HashMap<String, Activity>();

	/**
	 * Creates the single instance on first use; synchronized so two threads cannot each build
	 * their own copy.
	 */
	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public void putActivity(String name, Activity activity) {
		activities.put(name, activity);
	}

	/** 关闭并移除该名字的界面 */
	public void removeActivity(String name) {
		Activity activity = activities.remove(name);
		// The isFinishing check skips finish() for a screen that is already closing, such as when
		// a screen calls this from its own onDestroy.
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 该名字的界面是否还开着 */
	public boolean isOpen(String name) {
		Activity activity = activities.get(name);
		return activity != null && !activity.isFinishing();
	}

	/** 关闭全部登记的界面 */
	public void closeAllActivity() {
		// Iterates a snapshot of the values after clearing the map, so later removeActivity calls
		// from the finished screens find nothing and do not touch the loop.
		List<Activity> list = new ArrayList<Activity>(activities.values());
		activities.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
