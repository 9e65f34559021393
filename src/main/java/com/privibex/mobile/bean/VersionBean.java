/*
 * Immutable record of seven values set once by the constructor; only number, path, size and depict
 * can be read back. The version number is a String, so any newer-than comparison needs parsing by
 * the caller.
 */
package com.privibex.mobile.bean;

/**
 * 服务器上的新版本（版本号、下载路径、大小、说明），v2 和 v4 的版本检查共用
 */
public class VersionBean {

	private int id;
	private String number;
	private String path;
	private String size;
	private String depict;
	private String date;
	private String type;

	public VersionBean(int id, String number, String path, String size, String depict, String date, String type) {
		this.id = id;
		this.number = number;
		this.path = path;
		this.size = size;
		this.depict = depict;
		this.date = date;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public String getPath() {
		return path;
	}

	public String getSize() {
		return size;
	}

	public String getDepict() {
		return depict;
	}
}
