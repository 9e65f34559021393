/*
 * One route-book point with eleven String fields, all set by the positional constructor; only
 * imgpath, serialNo and temp1 can change afterwards. It is Serializable with a fixed
 * serialVersionUID.
 */
package com.privibex.mobile.bean;

import java.io.Serializable;

/**
 * 路书上的一个点（本地表 bookRoadLoc 的一行）
 */
public class Routeinfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rid;
	private String date;
	private String imgpath;
	private String imgpathweb;
	private String latitude;
	private String longitude;
	private String position;
	private String serialNo;
	private String temp1;
	private String temp2;
	private String adCode;

	/**
	 * Eleven positional Strings in field order; swapping any two still compiles, so a wrong order
	 * only shows up as wrong data.
	 */
	public Routeinfo(String rid, String date, String imgpath, String imgpathweb, String latitude, String longitude, String position, String serialNo, String temp1, String temp2, String adCode) {
		this.rid = rid;
		this.date = date;
		this.imgpath = imgpath;
		this.imgpathweb = imgpathweb;
		this.latitude = latitude;
		this.longitude = longitude;
		this.position = position;
		this.serialNo = serialNo;
		this.temp1 = temp1;
		this.temp2 = temp2;
		this.adCode = adCode;
	}

	public String getRid() {
		return rid;
	}

	public String getDate() {
		return date;
	}

	public String getImgpath() {
		return imgpath;
	}

	public String getImgpathweb() {
		return imgpathweb;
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

	public String getSerialNo() {
		return serialNo;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getAdCode() {
		return adCode;
	}

	/**
	 * These three setters are the only mutators, so a caller can record a new image path, serial
	 * number or temp1 on an existing point without rebuilding it.
	 */
	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}
}
