// Stand-in for AMap search's RegeocodeAddress: the address of the known place nearest the point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private final String formatAddress, city, cityCode, adCode;

	RegeocodeAddress(String formatAddress, String city, String cityCode, String adCode) {
		this.formatAddress = formatAddress;
		this.city = city;
		this.cityCode = cityCode;
		this.adCode = adCode;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}
