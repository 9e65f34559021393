/*
 * Tracks the device location through the platform LocationManager, keeping the latest Location and
 * a Chinese status string that callers read through getLocation and getStatus. The constructor
 * uses getProvider to check for an enabled provider. If one exists, it registers locationListener
 * for GPS updates (1000 ms, 0.1 m) and a GPS status listener that rates the signal by satellite
 * count. Unlike the status listener's text-only updates, this status listener also clears location
 * when GPS starts, when it stops, or when no satellites are seen, so a stale fix is not returned.
 * closeLocation unregisters both listeners and drops the manager.
 */
package com.privibex.mobile.service;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

public class Gps {
	private Location location = null;
	private LocationManager locationManager = null;
	private Context context = null;
	private String TAG = "gpsStatus";
	private GpsStatus gpssta;
	/**
	 * Holds the satellite count of a single status event and is reset to 0 after each event.
	 */
	private int sum;// 用于统计可见的卫星数量
	/**
	 * Kept in a field so closeLocation can unregister the same listener instance.
	 */
	private GpsStatus.Listener gpsStatusListener = null;

	private String gpsStatus = "Gps定位中...";

	public Gps(Context ctx) {
		context = ctx;

		// 创建LocationManager对象
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		String provider = getProvider();
		// getBestProvider with enabledOnly true returns null when no enabled provider matches, so
		// the status then stays at the "turned off" text and nothing is registered.
		if (provider == null)
			gpsStatus = "Gps被关闭了,请开启";
		else {

			// 调用requestLocationUpdates方法，它的作用是提供provider，最小时间，最小距离以及监听器
			// LocationListener是一个监听器，当位置改变位置时，会有方法状态值返回，实现onLocationChanged方法即可实现当改变位置时的动作
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, (float) 0.1,
					locationListener);

			locationManager.addGpsStatusListener(gpsStatusListener = new GpsStatus.Listener() {
				public void onGpsStatusChanged(int event) {
					if (locationManager != null) {
						gpssta = locationManager.getGpsStatus(null);
						if (gpssta != null) {
							switch (event) {
							case GpsStatus.GPS_EVENT_STARTED:
								Log.i(TAG, "定位启动");
								gpsStatus = "Gps定位中...";
								// A new GPS session starts without a fix, so the old location is
								// dropped until onLocationChanged supplies a new one.
								location = null;
								break;
							case GpsStatus.GPS_EVENT_STOPPED:
								Log.i(TAG, "定位结束");
								location = null;
								gpsStatus = "请开启Gps定位...";
								break;
							case GpsStatus.GPS_EVENT_FIRST_FIX:
								Log.i(TAG, "第一次定位");
								gpsStatus = "Gps定位中...";
								break;
							case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
								Iterable<GpsSatellite> allSatellites = gpssta.getSatellites();
								Iterator<GpsSatellite> Iteratorsate = allSatellites.iterator();
								// Each satellite is skipped without being read; only the count
								// matters.
								while (Iteratorsate.hasNext()) {
									Iteratorsate.next();
									sum++;
								}
								// For example, 0 satellites clears the fix and shows locating, 2
								// shows weak, and 5 shows good.
								if (sum <= 0) {
									location = null;
									gpsStatus = "Gps定位中...";
								} else if (sum >= 1 && sum <= 3) {
									gpsStatus = "Gps信号弱";
								} else {
									gpsStatus = "Gps信号良好";
								}
								// 每次卫星状态事件单独计数
								sum = 0;
								break;
							}
						}
					}
				}
			});
		}
	}

	// 根据不同手机设置GPS
	private String getProvider() {
		// 构建位置查询条件
		Criteria criteria = new Criteria();
		// 查询精度：高
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 是否查询海拨：是
		criteria.setAltitudeRequired(true);
		// 是否查询方位角 : 否
		criteria.setBearingRequired(false);
		// 是否允许付费：是
		criteria.setCostAllowed(true);
		// 电量要求：低
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// 返回最合适的符合条件的provider，第2个参数为true说明 , 如果只有一个provider是有效的,则返回当前provider
		return locationManager.getBestProvider(criteria, true);
	}

	private LocationListener locationListener = new LocationListener() {

		/**
		 * 位置信息变化时触发
		 */
		public void onLocationChanged(Location location) {
			if (location != null) {
				Gps.this.location = location;
				gpsStatus = "Gps定位成功";
				Log.i(TAG, gpsStatus + "");
			}
		}

		/**
		 * GPS信息状态变化时触发
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Status values other than these three leave gpsStatus unchanged.
			switch (status) {
			// GPS状态为可见时
			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				gpsStatus = "Gps定位中...";
				break;
			// GPS状态为服务区外时
			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				gpsStatus = "GPS服务区外";
				break;
			// GPS状态为暂停服务时
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				gpsStatus = "GPS信号不稳定";
				break;
			}
		}

		/**
		 * GPS开启时触发
		 */
		public void onProviderEnabled(String provider) {
			// 获得location对象，可以通过此对象获得经纬度，位置提供器等信息
			Location location = locationManager.getLastKnownLocation(getProvider());
			// The provider is chosen again by getProvider rather than using the enabled one, and a
			// null last fix leaves the old state untouched.
			if (location != null) {
				Gps.this.location = location;
				gpsStatus = "Gps定位成功";
				Log.i(TAG, gpsStatus + "");
			}
		}

		/**
		 * GPS禁用时触发
		 */
		@Override
		public void onProviderDisabled(String provider) {

			// Only the fix is cleared; the status text keeps its last value and is just logged.
			Gps.this.location = null;
			Log.i(TAG, gpsStatus + "");
		}
	};

	public Location getLocation() {
		return location;
	}

	public String getStatus() {
		return gpsStatus;
	}

	/**
	 * The checks make repeated calls harmless: after the first call, locationManager is null and
	 * the body is skipped. The status listener also stops acting, since it checks the manager for
	 * null.
	 */
	public void closeLocation() {
		if (locationManager != null) {
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
				locationListener = null;
				Log.i("gpsclose", "true");
			}
			if (gpsStatusListener != null) {
				locationManager.removeGpsStatusListener(gpsStatusListener);
				gpsStatusListener = null;
			}
			locationManager = null;
		}
	}
}
