/*
 * Turns a latitude/longitude pair into a formatted address and a city code using the AMap
 * GeocodeSearch service. searchAddress starts an asynchronous query, and the service later calls
 * onRegeocodeSearched on this object, which was registered as the listener in the constructor.
 * That method wraps the outcome in an AddressResult and passes it to the single stored
 * AddressCallback. setCallback must run before a result can arrive, because the callback is
 * invoked without a null check.
 */
package com.privibex.mobile.activity.v3new.active;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 由经纬度查地址和城市编码（高德逆地理编码）；查不到时两项为空字符串
 */
public class AddressHelper implements GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * One search object per helper, already wired to this listener, so every query's result comes
	 * back here.
	 */
	private GeocodeSearch geocodeSearch;
	private AddressCallback callback;

	public AddressHelper(Context context) {
		geocodeSearch = new GeocodeSearch(context);
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	public void setCallback(AddressCallback callback) {
		this.callback = callback;
	}

	/**
	 * Searches within 200 metres of the point, taking the coordinates in AMap's own coordinate
	 * system.
	 */
	public void searchAddress(double lat, double lon) {
		geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(lat, lon), 200, GeocodeSearch.AMAP));
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Both fields start as empty strings, so a failed search still reaches the callback with
		// empty values instead of null fields.
		AddressResult addressResult = new AddressResult();
		addressResult.address = "";
		addressResult.cityCode = "";
		RegeocodeAddress address = result != null ? result.getRegeocodeAddress() : null;
		// Only result code 0 with an address present fills the fields; any other code or a null
		// result keeps the empty strings.
		if (rCode == 0 && address != null) {
			addressResult.address = address.getFormatAddress();
			addressResult.cityCode = address.getCityCode();
		}
		callback.onAddressResult(addressResult);
	}

	/**
	 * Forward geocoding is never requested here, so this callback has nothing to do.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
}
