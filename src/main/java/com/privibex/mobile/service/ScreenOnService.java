/*
 * Keeps the screen on and the keyguard off for as long as the service exists. onCreate acquires a
 * bright wake lock that also wakes the device and disables the keyguard, and onDestroy releases
 * both. The service cannot be bound and is controlled only by start and stop calls.
 */
package com.privibex.mobile.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * 报警时点亮屏幕并解除锁屏，直到报警界面停止本服务
 */
public class ScreenOnService extends Service {
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "privibex:alarm");
		// The timed acquire releases itself after 60 s, so the screen may turn off while the
		// service still runs. isHeld guards the release in onDestroy for that case.
		wakeLock.acquire(60 * 1000);
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		keyguardLock = km.newKeyguardLock("alarm");
		keyguardLock.disableKeyguard();
	}

	@Override
	public void onDestroy() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (keyguardLock != null) {
			// Re-enabling through the same lock object restores the lock screen that onCreate
			// disabled.
			keyguardLock.reenableKeyguard();
		}
		super.onDestroy();
	}
}
