/*
 * Immutable location result holding coordinates, a position text and a time, all Strings set once
 * in the constructor. It is Serializable with a fixed serialVersionUID, so an instance can pass
 * through Java serialization, for example as an Intent extra.
 */
package com.privibex.mobile.bean;

import java.io.Serializable;

/**
 * 设备的一次定位
 */
public class LocationBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String latitude;
	private String longitude;
	private String position;
	private String time;

	public LocationBean(String latitude, String longitude, String position, String time) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.position = position;
		this.time = time;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getPosition() {
		return position;
	}

	public String getTime() {
		return time;
	}
}
