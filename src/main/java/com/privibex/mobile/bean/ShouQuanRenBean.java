/*
 * Immutable pair set once in the constructor; eid is a String here, and the UserBean reference is
 * stored as given.
 */
package com.privibex.mobile.bean;

/**
 * 被授权人：授权记录 id 和用户
 */
public class ShouQuanRenBean {

	private String eid;
	private UserBean userBean;

	public ShouQuanRenBean(String eid, UserBean userBean) {
		this.eid = eid;
		this.userBean = userBean;
	}

	public String getEid() {
		return eid;
	}

	public UserBean getUserBean() {
		return userBean;
	}
}
