/*
 * Holds one route book as 26 String fields, numeric and flag-like values included, so callers
 * parse them before comparing or counting. The single constructor fills every field; only ten
 * fields have setters, and the rest keep their constructed values.
 */
package com.privibex.mobile.bean;

import java.io.Serializable;

/**
 * 路书（本地表 bookRoadDetail 的一行）
 */
public class LuShuBean implements Serializable {

	/**
	 * Kept at 1L so Java serialization still reads stored instances after a field is added or
	 * removed; a field missing from the stream comes back null.
	 */
	private static final long serialVersionUID = 1L;

	private String rid;
	private String uid;
	private String head_path;
	private String userName;
	private String type;
	private String ispublish;
	private String ispub;
	private String looks;
	private String zans;
	private String collects;
	private String downs;
	private String name;
	private String date;
	private String path;
	private String imgpathweb;
	private String imgisover;
	private String temp1;
	private String temp2;
	private String routeinfo;
	private String downCode;
	private String shareUrl;
	private String editUser;
	private String editTime;
	private String isdown;
	private String ispraise;
	private String isconact;

	/**
	 * Takes all 26 values positionally in field order. Every parameter is a String, so two swapped
	 * arguments compile without error and land in the wrong fields; match the field list exactly
	 * when calling it.
	 */
	public LuShuBean(String rid, String uid, String head_path, String userName, String type, String ispublish, String ispub, String looks, String zans, String collects, String downs, String name, String date, String path, String imgpathweb, String imgisover, String temp1, String temp2, String routeinfo, String downCode, String shareUrl, String editUser, String editTime, String isdown, String ispraise, String isconact) {
		this.rid = rid;
		this.uid = uid;
		this.head_path = head_path;
		this.userName = userName;
		this.type = type;
		this.ispublish = ispublish;
		this.ispub = ispub;
		this.looks = looks;
		this.zans = zans;
		this.collects = collects;
		this.downs = downs;
		this.name = name;
		this.date = date;
		this.path = path;
		this.imgpathweb = imgpathweb;
		this.imgisover = imgisover;
		this.temp1 = temp1;
		this.temp2 = temp2;
		this.routeinfo = routeinfo;
		this.downCode = downCode;
		this.shareUrl = shareUrl;
		this.editUser = editUser;
		this.editTime = editTime;
		this.isdown = isdown;
		this.ispraise = ispraise;
		this.isconact = isconact;
	}

	public String getRid() {
		return rid;
	}

	public String getUid() {
		return uid;
	}

	public String getHead_path() {
		return head_path;
	}

	public String getUserName() {
		return userName;
	}

	public String getType() {
		return type;
	}

	public String getIspublish() {
		return ispublish;
	}

	public String getIspub() {
		return ispub;
	}

	public String getLooks() {
		return looks;
	}

	public String getZans() {
		return zans;
	}

	public String getCollects() {
		return collects;
	}

	public String getDowns() {
		return downs;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getPath() {
		return path;
	}

	public String getImgpathweb() {
		return imgpathweb;
	}

	public String getImgisover() {
		return imgisover;
	}

	public String getTemp1() {
		return temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public String getRouteinfo() {
		return routeinfo;
	}

	public String getDownCode() {
		return downCode;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getEditUser() {
		return editUser;
	}

	public String getEditTime() {
		return editTime;
	}

	public String getIsdown() {
		return isdown;
	}

	public String getIspraise() {
		return ispraise;
	}

	public String getIsconact() {
		return isconact;
	}

	/**
	 * The ten setters (rid, downs, downCode, ispub, ispublish, isdown, isconact, routeinfo,
	 * shareUrl, temp2) are the only way to change an existing object; any other field needs a new
	 * instance.
	 */
	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setDowns(String downs) {
		this.downs = downs;
	}

	public void setDownCode(String downCode) {
		this.downCode = downCode;
	}

	public void setIspub(String ispub) {
		this.ispub = ispub;
	}

	public void setIspublish(String ispublish) {
		this.ispublish = ispublish;
	}

	public void setIsdown(String isdown) {
		this.isdown = isdown;
	}

	public void setIsconact(String isconact) {
		this.isconact = isconact;
	}

	public void setRouteinfo(String routeinfo) {
		this.routeinfo = routeinfo;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}
}
