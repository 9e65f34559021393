/*
 * Mutable message record whose fields start null and false until set. The getter names matter for
 * bean-style mapping: isIncoming with setIncoming forms the property incoming, and renaming either
 * side splits or drops that property.
 */
package com.privibex.mobile.bean;

/**
 * 活动留言（fastjson 缓存，需要无参构造和 getter/setter）；incoming 表示别人发来的
 */
public class NoticeBean {

	private String id;
	private String name;
	private String photo;
	private String content;
	private String time;
	private boolean incoming;

	public NoticeBean() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}
}
