// Stand-in for AMap's LocationManagerProxy, a GPS device: it listens to Android's LocationManager
// ("gps" = GPS provider, "lbs" = network provider, plus GPS unless setGpsEnable(false)) and hands
// each fix on as an AMapLocation. A Robolectric test feeds positions with ShadowLocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;
	public static final String NETWORK_PROVIDER = "lbs";

	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The city, codes and address come from the nearest of the stub's fixed places,
				// not from AMap's positioning service, and stay empty strings when no place is
				// found.
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.put(listener, platform);
		for (String p : providers(provider)) {
			manager.requestLocationUpdates(p, minTime, minDistance, platform, Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platform = listeners.remove(listener);
		if (platform != null) {
			manager.removeUpdates(platform);
		}
	}

	public void destroy() {
		for (LocationListener platform : listeners.values()) {
			manager.removeUpdates(platform);
		}
		listeners.clear();
	}

	/** The SDK's own misspelt name for destroy(). */
	public void destory() {
		destroy();
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return manager.getBestProvider(criteria, enabledOnly);
	}

	public AMapLocation getLastKnownLocation(String provider) {
		Location best = null;
		for (String p : providers(provider)) {
			Location l = manager.getLastKnownLocation(p);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best == null ? null : new AMapLocation(best);
	}

	public boolean addGpsStatusListener(GpsStatus.Listener listener) {
		try {
			return manager.addGpsStatusListener(listener);
		} catch (RuntimeException unsupported) {
			return false;
		}
	}

	public GpsStatus getGpsStatus(GpsStatus status) {
		try {
			return manager.getGpsStatus(status);
		} catch (RuntimeException unsupported) {
			return null;
		}
	}

	private List<String> providers(String provider) {
		List<String> r = new ArrayList<String>();
		List<String> known = manager.getAllProviders();
		if (NETWORK_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
			r.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				r.add(LocationManager.GPS_PROVIDER);
			}
		} else if (provider != null) {
			r.add(provider);
		}
		r.retainAll(known);
		return r;
	}
}
