/*
 * Summary of one session as fifteen String fields. Two constructors fill it with different
 * argument orders, and endtime is the only field that can change afterwards, so every other value
 * is fixed from construction.
 */
package com.privibex.mobile.bean;

import java.io.Serializable;

/**
 * 一次运动的汇总（本地表 sportsdata 的一行，name 为用户 uid）
 */
public class SportsDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String starttime;
	private String endtime;
	private String mileage;
	private String haoshi;
	private String average;
	private String maxspeed;
	private String stoptime;
	private String zhifang;
	private String reliang;
	private String peisu;
	private String aid;
	private String isupload;
	private String heiba;

	/**
	 * Full form with id first; here stoptime comes before zhifang and reliang.
	 */
	public SportsDataBean(String id, String name, String starttime, String endtime, String mileage, String haoshi, String average, String maxspeed, String stoptime, String zhifang, String reliang, String peisu, String aid, String isupload, String heiba) {
		this.id = id;
		this.name = name;
		this.starttime = starttime;
		this.endtime = endtime;
		this.mileage = mileage;
		this.haoshi = haoshi;
		this.average = average;
		this.maxspeed = maxspeed;
		this.stoptime = stoptime;
		this.zhifang = zhifang;
		this.reliang = reliang;
		this.peisu = peisu;
		this.aid = aid;
		this.isupload = isupload;
		this.heiba = heiba;
	}

	/**
	 * Leaves id null and orders its parameters zhifang, reliang, stoptime, unlike the other
	 * constructor. Copying a call between the two without reordering silently moves values among
	 * those three fields, and an instance made this way returns null from getId.
	 */
	public SportsDataBean(String name, String starttime, String endtime, String mileage, String haoshi, String average, String maxspeed, String zhifang, String reliang, String stoptime, String peisu, String aid, String isupload, String heiba) {
		this.name = name;
		this.starttime = starttime;
		this.endtime = endtime;
		this.mileage = mileage;
		this.haoshi = haoshi;
		this.average = average;
		this.maxspeed = maxspeed;
		this.zhifang = zhifang;
		this.reliang = reliang;
		this.stoptime = stoptime;
		this.peisu = peisu;
		this.aid = aid;
		this.isupload = isupload;
		this.heiba = heiba;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getMileage() {
		return mileage;
	}

	public String getHaoshi() {
		return haoshi;
	}

	public String getAverage() {
		return average;
	}

	public String getMaxspeed() {
		return maxspeed;
	}

	public String getStoptime() {
		return stoptime;
	}

	public String getZhifang() {
		return zhifang;
	}

	public String getReliang() {
		return reliang;
	}

	public String getPeisu() {
		return peisu;
	}

	public String getAid() {
		return aid;
	}

	public String getIsupload() {
		return isupload;
	}

	public String getHeiba() {
		return heiba;
	}

	/**
	 * Only setter in the class; every other field keeps its constructor value.
	 */
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
