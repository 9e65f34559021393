/*
 * Immutable point of a recorded track: did plus latitude and longitude, kept as Strings exactly as
 * stored, so callers parse them before doing any arithmetic.
 */
package com.privibex.mobile.bean;

/**
 * 运动轨迹的经纬度（本地表 latlon 的一行）
 */
public class LatLonBean {

	private String did;
	private String latitude;
	private String longitude;

	public LatLonBean(String did, String latitude, String longitude) {
		this.did = did;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getDid() {
		return did;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
