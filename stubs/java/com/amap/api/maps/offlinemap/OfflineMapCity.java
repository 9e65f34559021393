// Stand-in for AMap's offline map city: a downloaded city's name and state.
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	private final String city;

	OfflineMapCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
