// Stand-in for AMap's geocoding, answered from the known places (Places): reverse geocoding gives
// the nearest place's address, geocoding the places whose name or address holds the text.
// Answers arrive on the main looper, code 0.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		// The query's radius and coordinate type go unused here: the nearest known place answers
		// however far away it is, where AMap looks only within the radius.
		PoiItem p = Places.nearest(query.getPoint());
		final RegeocodeResult result = new RegeocodeResult(query, p == null ? null
				: new RegeocodeAddress(p.getSnippet(), p.getCityName(), p.getCityCode(), p.getAdCode()));
		final OnGeocodeSearchListener l = listener;
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				l.onRegeocodeSearched(result, 0);
			}
		});
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		for (PoiItem p : Places.find(query.getLocationName(), query.getCity())) {
			found.add(new GeocodeAddress(p.getSnippet(), p.getCityName(), p.getAdCode(), p.getLatLonPoint()));
		}
		final GeocodeResult result = new GeocodeResult(query, found);
		final OnGeocodeSearchListener l = listener;
		Places.deliver(new Runnable() {
			@Override
			public void run() {
				l.onGeocodeSearched(result, 0);
			}
		});
	}
}
