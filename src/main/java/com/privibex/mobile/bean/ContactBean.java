/*
 * Plain mutable holder for one contact: seven String fields, each with a getter and setter, all
 * null until set. The no-argument constructor lets a reader create it empty and fill it column by
 * column, so any field left unset stays null and callers must allow for that.
 */
package com.privibex.mobile.bean;

/**
 * 骑友（本地联系人表 contact 的一行）
 */
public class ContactBean {

	private String userId;
	private String name;
	private String photo;
	private String privibexId;
	private String lastMessage;
	private String messageTime;
	private String status;

	public ContactBean() {
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getPrivibexId() {
		return privibexId;
	}

	public String getLastMessage() {
		return lastMessage;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public String getStatus() {
		return status;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPrivibexId(String privibexId) {
		this.privibexId = privibexId;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
