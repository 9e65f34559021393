// Stand-in for AMap search's PoiItem: one known place (see Places); getDistance is the distance in
// metres from a search's centre, or -1.
package com.amap.api.services.core;

public class PoiItem {
	private final String title, snippet, tel, cityName, cityCode, adCode;
	private final LatLonPoint point;
	private int distance = -1;

	public PoiItem(String title, String snippet, String tel, LatLonPoint point, String cityName, String cityCode,
			String adCode) {
		this.title = title;
		this.snippet = snippet;
		this.tel = tel;
		this.point = point;
		this.cityName = cityName;
		this.cityCode = cityCode;
		this.adCode = adCode;
	}

	PoiItem withDistance(int distance) {
		PoiItem p = new PoiItem(title, snippet, tel, point, cityName, cityCode, adCode);
		p.distance = distance;
		return p;
	}

	public String getTitle() {
		return title;
	}

	/** The address. */
	public String getSnippet() {
		return snippet;
	}

	public String getTel() {
		return tel;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	/** The district name: the places kept here carry none. */
	public String getAdName() {
		return "";
	}

	public int getDistance() {
		return distance;
	}

	@Override
	public String toString() {
		return title;
	}
}
