/*
 * One track point with twelve String fields set by a positional constructor. isupLoad is the only
 * field with a setter, so it can be updated on an existing object while every other value stays
 * fixed; the class is Serializable with a fixed serialVersionUID.
 */
package com.privibex.mobile.bean;

import java.io.Serializable;

/**
 * 运动轨迹上的一个点（本地表 sportsdataDetail 的一行）
 */
public class SportDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lat;
	private String lon;
	private String speed;
	private String alt;
	private String uid;
	private String did;
	private String temp1;
	private String temp2;
	private String temp3;
	private String temp4;
	private String temp5;
	private String isupLoad;

	/**
	 * All twelve parameters are Strings in field order, so a swapped pair still compiles; keep
	 * calls in lat, lon, speed, alt, uid, did, temp1 to temp5, isupLoad order.
	 */
	public SportDetail(String lat, String lon, String speed, String alt, String uid, String did, String temp1, String temp2, String temp3, String temp4, String temp5, String isupLoad) {
		this.lat = lat;
		this.lon = lon;
		this.speed = speed;
		this.alt = alt;
		this.uid = uid;
		this.did = did;
		this.temp1 = temp1;
		this.temp2 = temp2;
		this.temp3 = temp3;
		this.temp4 = temp4;
		this.temp5 = temp5;
		this.isupLoad = isupLoad;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getSpeed() {
		return speed;
	}

	public String getAlt() {
		return alt;
	}

	public String getUid() {
		return uid;
	}

	public String getDid() {
		return did;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public String getTemp4() {
		return temp4;
	}

	public String getTemp5() {
		return temp5;
	}

	public String getIsupLoad() {
		return isupLoad;
	}

	public void setIsupLoad(String isupLoad) {
		this.isupLoad = isupLoad;
	}
}
