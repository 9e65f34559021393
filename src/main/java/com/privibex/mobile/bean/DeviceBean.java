/*
 * Mutable device record built by one 12-argument constructor. main and mine are not in it, so main
 * starts false and mine starts true until their setters run; flag, powers, main and mine are the
 * only fields that can change after construction.
 */
package com.privibex.mobile.bean;

/**
 * 设备（追踪器）；eid 为授权记录 id，flag 表示列表中已展开，powers 为电量，
 * main 表示电量已读到，mine 表示自己的设备（授权给我的设备为 false）
 */
public class DeviceBean {

	private String imei;
	private String name;
	private String serialNo;
	private String phone;
	private String type;
	private String date;
	private String activateDate;
	private String alarmPhone;
	private String status;
	/**
	 * Held as int, whereas the eid in ShouQuanRenBean is a String, so moving an id between the two
	 * needs conversion.
	 */
	private int eid;
	private boolean flag;
	private String powers;
	private boolean main;
	private boolean mine = true;

	/**
	 * Parameters are positional and mostly Strings; swapping two String arguments still compiles,
	 * so callers must follow this exact order.
	 */
	public DeviceBean(String imei, String name, String serialNo, String phone, String type, String date, String activateDate, String alarmPhone, String status, int eid, boolean flag, String powers) {
		this.imei = imei;
		this.name = name;
		this.serialNo = serialNo;
		this.phone = phone;
		this.type = type;
		this.date = date;
		this.activateDate = activateDate;
		this.alarmPhone = alarmPhone;
		this.status = status;
		this.eid = eid;
		this.flag = flag;
		this.powers = powers;
	}

	public String getImei() {
		return imei;
	}

	public String getName() {
		return name;
	}

	public String getAlarmPhone() {
		return alarmPhone;
	}

	public String getStatus() {
		return status;
	}

	public int getEid() {
		return eid;
	}

	public boolean getFlag() {
		return flag;
	}

	public String getPowers() {
		return powers;
	}

	public boolean isMain() {
		return main;
	}

	public boolean isMine() {
		return mine;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setPowers(String powers) {
		this.powers = powers;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setMine(boolean mine) {
		this.mine = mine;
	}
}
