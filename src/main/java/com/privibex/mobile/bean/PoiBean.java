/*
 * Immutable search result with address, title and phone as Strings and coordinates as doubles,
 * unlike the String coordinates in the other location beans, so lat and lon need no parsing before
 * arithmetic.
 */
package com.privibex.mobile.bean;

import java.io.Serializable;

/**
 * 地图搜索到的车店
 */
public class PoiBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String title;
	private String tel;
	private double lat;
	private double lon;

	public PoiBean(String address, String title, String tel, double lat, double lon) {
		this.address = address;
		this.title = title;
		this.tel = tel;
		this.lat = lat;
		this.lon = lon;
	}

	public String getAddress() {
		return address;
	}

	public String getTitle() {
		return title;
	}

	public String getTel() {
		return tel;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
