/*
 * Runs one-time setup when the process starts, and offers a lookup of the running process name by
 * matching pids.
 */
package com.privibex.mobile.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口：初始化图片加载器，建好头像、路书图片和地图截图的缓存目录
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Done first because ImageLoader must be initialised before it can display images on any
		// screen.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// mkdirs also creates missing parents and returns false when a directory already exists;
		// that result is ignored, so repeat launches are harmless.
		new File(Privibex_constant.cacheDir).mkdirs();
		new File(Privibex_constant.cacheDir_lusu).mkdirs();
		new File(Privibex_constant.mapShoot).mkdirs();
	}

	/** 当前进程名（融云只在主进程里连接） */
	public static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns null if no running process entry has this pid.
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				return info.processName;
			}
		}
		return null;
	}
}
