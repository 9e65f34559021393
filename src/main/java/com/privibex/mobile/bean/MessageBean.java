/*
 * Immutable request message: every field is set in the constructor and none has a setter. The
 * constructor stores the given UserBean reference itself, so later changes to that UserBean show
 * through getUser.
 */
package com.privibex.mobile.bean;

/**
 * 授权申请消息（isRead: 0 待处理，1 同意，2 拒绝）
 */
public class MessageBean {

	private int msgid;
	private UserBean user;
	private String imei;
	private String content;
	private String date;
	private int isRead;

	public MessageBean(int msgid, UserBean user, String imei, String content, String date, int isRead) {
		this.msgid = msgid;
		this.user = user;
		this.imei = imei;
		this.content = content;
		this.date = date;
		this.isRead = isRead;
	}

	public int getMsgid() {
		return msgid;
	}

	public UserBean getUser() {
		return user;
	}

	public String getImei() {
		return imei;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public int getIsRead() {
		return isRead;
	}
}
