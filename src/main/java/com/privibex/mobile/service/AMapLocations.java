/*
 * Keeps the most recent AMap location fix and a short Chinese status string that callers poll
 * through getLocation and getStatus. The constructor asks getProvider for an enabled provider. If
 * none is found, it only sets the status. Otherwise it registers the shared listener for GPS
 * updates (at most every 1000 ms or 0.1 m) and a GPS status listener that rates the signal by
 * counting visible satellites. The location listener writes both location and gpsStatus, while the
 * status listener writes only gpsStatus. closeLocation removes updates, destroys the proxy and
 * nulls it, after which run no longer requests updates.
 */
package com.privibex.mobile.service;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.Iterator;

public class AMapLocations implements Runnable {
	private Context context;
	private LocationManagerProxy locationManager;
	private AMapLocation location;
	private String TAG = "gpsStatus";
	private GpsStatus gpssta;
	/**
	 * Counts the satellites of one status event only; it is reset to 0 after each event so counts
	 * never add up across events.
	 */
	private int sum;//用于统计可见的卫星数量

	private String gpsStatus = "Gps定位中...";
	/**
	 * Created when the object is built, so it posts to the Looper of the constructing thread;
	 * building this object on a thread without a Looper fails.
	 */
	private Handler handler = new Handler();

	public AMapLocations(Context ctx) {
		context = ctx;
		// 获得 LocationManagerProxy 类的引用.
		locationManager = LocationManagerProxy.getInstance(ctx);
		// A null provider means no enabled provider met the criteria, so no listener is registered
		// and the status stays at the "turned off" text.
		String provider = getProvider();
		if (provider == null)
			gpsStatus = "Gps被关闭了,请开启";
		else {
			// 调用 requestLocationUpdates 方法，它的作用是提供 provider，最小时间，
			// 最小距离以及监听器 . AMapLocationListener 是一个监听器，当位置改变位置时
			// ，
			// 会有方法状态值返回，实现 onLocationChanged 方法即可实现当改变位置时的动作
			locationManager.requestLocationUpdates("gps", 1000L, (float) 0.1,
					listener);

			locationManager.addGpsStatusListener(new GpsStatus.Listener() {
				public void onGpsStatusChanged(int event) {
					// closeLocation sets locationManager to null, so events that arrive after
					// closing are ignored here.
					if (locationManager != null) {
						gpssta = locationManager.getGpsStatus(null);
						if (gpssta != null) {
							switch (event) {
							case GpsStatus.GPS_EVENT_STARTED:
								Log.i(TAG, "定位启动");
								gpsStatus = "Gps定位中...";
								break;
							case GpsStatus.GPS_EVENT_STOPPED:
								Log.i(TAG, "定位结束");
								gpsStatus = "请开启Gps定位...";
								break;
							case GpsStatus.GPS_EVENT_FIRST_FIX:
								Log.i(TAG, "第一次定位");
								gpsStatus = "Gps定位中...";
								break;
							case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
								Iterable<GpsSatellite> allSatellites = gpssta
										.getSatellites();
								Iterator<GpsSatellite> Iteratorsate = allSatellites
										.iterator();
								// Only the number of satellites matters, so each element is
								// skipped without being read; for example, 3 satellites give sum
								// 3.
								while (Iteratorsate.hasNext()) {
									Iteratorsate.next();
									sum++;
								}
								// Worked values: 0 satellites means still locating, 1 to 3 (e.g.
								// 3) means weak, and 4 or more means good.
								if (sum <= 0) {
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

	/**
	 * 位置监听器
	 */
	private AMapLocationListener listener = new AMapLocationListener() {
		/**
		 * 位置信息变化时触发
		 */
		public void onLocationChanged(Location location) {
		}

		/**
		 * GPS信息状态变化时触发
		 */
		public void onStatusChanged(String provider, int status, Bundle extras) {
			gpsStatus = "Gps定位中...";
			Log.i("status", gpsStatus);
		}

		/**
		 * GPS开启时触发
		 */
		public void onProviderEnabled(String provider) {
			// 获得 location 对象，可以通过此对象获得经纬度，位置提供器等信息
			 AMapLocation location =
			 locationManager.getLastKnownLocation(getProvider());
			 // When there is no last known fix, the previous location and status are kept
			 // unchanged.
			 if(location!=null){
			 AMapLocations.this.location = location;
			 gpsStatus = "Gps定位成功";
			 Log.i("status", gpsStatus+"enable");
			 }
		}

		/**
		 * GPS状态不可见时触发
		 */
		@Override
		public void onProviderDisabled(String provider) {

			// Clearing the fix makes getLocation return null while the provider is disabled.
			AMapLocations.this.location = null;
			gpsStatus = "Gps定位中...";
			Log.i("status", gpsStatus+"断开");
		}

		/**
		 * 收到新的定位结果时触发
		 */
		@Override
		public void onLocationChanged(AMapLocation location) {

			if (location != null) {
				AMapLocations.this.location = location;
				gpsStatus = "Gps定位成功";
				Log.i("status", gpsStatus+"chang");
			}
		}
	};

	public AMapLocation getLocation() {
		return location;
	}

	/**
	 * The null check makes a second call do nothing, because the first call nulls locationManager.
	 */
	public void closeLocation() {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
			locationManager.destroy();
			locationManager = null;
			Log.i("amapclose", "true");
		}

	}

	public String getStatus() {
		return gpsStatus;
	}

	@Override
	public void run() {
		// With no fix yet, this requests GPS updates once more unless the manager was closed. With
		// a fix, it reposts itself on the handler after 5 ms and keeps doing so while a fix
		// exists.
		if (location == null) {
			if (locationManager != null)
				locationManager.requestLocationUpdates("gps", 1000L, (float) 0.1,
						listener);
		} else {
			handler.postDelayed(this, 5);
		}
	}

}
