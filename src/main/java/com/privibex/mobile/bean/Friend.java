/*
 * Invite-list entry whose status int starts at 0 and whose nickname decides the index letter
 * returned by getSearchKey.
 */
package com.privibex.mobile.bean;

/**
 * 可邀请的骑友或车队；车队的 userId 和昵称以 "$" 开头。
 * status：0 未选，1 已选，2 不可选（已是成员或目标车队）
 */
public class Friend {

	private String userId;
	private String nickname;
	private String portrait;
	private String desc;
	private int status;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public String getDesc() {
		return desc;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 索引字母：昵称首字母大写，车队为 '$'，其他为 '#'
	 */
	public char getSearchKey() {
		// Examples: "alice" gives 'A', "$Riders" gives '$', a nickname starting with a digit or a
		// non-Latin letter gives '#', and null or "" gives '#' without reaching charAt.
		char c = nickname == null || nickname.length() == 0 ? '#' : Character.toUpperCase(nickname.charAt(0));
		return c == '$' || (c >= 'A' && c <= 'Z') ? c : '#';
	}
}
