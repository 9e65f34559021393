// Stand-in for AMap search's GeocodeAddress: a known place found by name.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private final String formatAddress, city, adcode;
	private final LatLonPoint point;

	GeocodeAddress(String formatAddress, String city, String adcode, LatLonPoint point) {
		this.formatAddress = formatAddress;
		this.city = city;
		this.adcode = adcode;
		this.point = point;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public String getAdcode() {
		return adcode;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
