// Part of the AMap search replacement (no AMap class): the places that the search, geocoding and
// location stand-ins answer from. A test or the app's start adds them with Places.add.
package com.amap.api.services.core;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {
	private static final List<PoiItem> PLACES = new ArrayList<PoiItem>();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static synchronized void add(String name, String address, String tel, double lat, double lon, String city,
			String cityCode, String adCode) {
		PLACES.add(new PoiItem(name, address, tel, new LatLonPoint(lat, lon), city, cityCode, adCode));
	}

	public static synchronized void clear() {
		PLACES.clear();
	}

	public static synchronized List<PoiItem> all() {
		return new ArrayList<PoiItem>(PLACES);
	}

	/** Metres between two points on the earth. */
	public static int distance(LatLonPoint a, LatLonPoint b) {
		float[] r = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), r);
		return Math.round(r[0]);
	}

	/** The known place nearest to a point, or null when none is known. */
	public static PoiItem nearest(LatLonPoint p) {
		List<PoiItem> near = near(all(), p, Integer.MAX_VALUE);
		return near.isEmpty() ? null : near.get(0);
	}

	/** The places within radius metres of centre, nearest first, each with its distance. */
	public static List<PoiItem> near(List<PoiItem> places, LatLonPoint centre, int radius) {
		List<PoiItem> r = new ArrayList<PoiItem>();
		for (PoiItem p : places) {
			int d = distance(centre, p.getLatLonPoint());
			if (d <= radius) {
				r.add(p.withDistance(d));
			}
		}
		Collections.sort(r, new Comparator<PoiItem>() {
			@Override
			public int compare(PoiItem a, PoiItem b) {
				return a.getDistance() - b.getDistance();
			}
		});
		return r;
	}

	/** The places whose name (or address) holds the keyword, in the given city (name, city code or adcode prefix; empty = all). */
	public static List<PoiItem> find(String keyword, String city) {
		List<PoiItem> r = new ArrayList<PoiItem>();
		for (PoiItem p : all()) {
			boolean named = keyword == null || keyword.isEmpty() || contains(p.getTitle(), keyword)
					|| contains(p.getSnippet(), keyword);
			if (named && inCity(p, city)) {
				r.add(p);
			}
		}
		return r;
	}

	private static boolean inCity(PoiItem p, String city) {
		return city == null || city.isEmpty() || city.equals(p.getCityCode()) || contains(p.getCityName(), city)
				|| (p.getAdCode() != null && p.getAdCode().startsWith(city));
	}

	private static boolean contains(String s, String part) {
		return s != null && s.contains(part);
	}

	/** Runs a search's answer on the main looper, as the SDK delivers it. */
	public static void deliver(Runnable answer) {
		MAIN.post(answer);
	}
}
