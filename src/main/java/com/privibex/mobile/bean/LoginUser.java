/*
 * Row of a previously used account. The no-argument constructor leaves id 0 and both strings null
 * for the setters to fill, while the three-argument one sets everything at once; id has no getter
 * or setter.
 */
package com.privibex.mobile.bean;

/**
 * 登录过的帐号（本地表 loginUser 的一行）
 */
public class LoginUser {

	private int id;
	private String username;
	private String lasttime;

	public LoginUser() {
	}

	public LoginUser(int id, String username, String lasttime) {
		this.id = id;
		this.username = username;
		this.lasttime = lasttime;
	}

	public String getUsername() {
		return username;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}
}
