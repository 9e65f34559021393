/*
 * Mutable profile holder with String fields, int flags and an int uid, each readable and settable;
 * password has only a setter. Fields start null or 0 until a constructor or setter fills them, so
 * an int such as uid reading 0 may mean unset rather than a real value.
 */
package com.privibex.mobile.bean;

import java.io.Serializable;

/**
 * 用户资料（本地表 user 的一行，也来自服务器的 user 对象）
 */
public class UserBean implements Serializable {

	/**
	 * Fixed at 1L so Java serialization keeps reading stored instances after fields change; fields
	 * missing from the stream come back null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String address;
	private int age;
	private String city;
	private String county;
	private String email;
	private String height;
	private String inviter;
	private int isChange;
	private String name;
	private String odierid;
	private String phone;
	private String photo;
	private String province;
	private int sex;
	private String signature;
	private int type;
	/**
	 * Stored as int, while Privibex_constant keeps the current uid as a String, so moving between
	 * them needs parsing and formatting.
	 */
	private int uid;
	private String weight;
	private String password;

	public UserBean() {
	}

	/**
	 * Sets only name, odierid, photo and uid; every other field stays null or 0.
	 */
	public UserBean(String name, String odierid, String photo, int uid) {
		this.name = name;
		this.odierid = odierid;
		this.photo = photo;
		this.uid = uid;
	}

	/**
	 * Sets eighteen fields positionally but not password, which needs setPassword. The mix of
	 * String and int parameters catches some misorderings at compile time, but two swapped Strings
	 * still compile.
	 */
	public UserBean(String address, int age, String city, String county, String email, String height, String inviter, int isChange, String name, String odierid, String phone, String photo, String province, int sex, String signature, int type, int uid, String weight) {
		this.address = address;
		this.age = age;
		this.city = city;
		this.county = county;
		this.email = email;
		this.height = height;
		this.inviter = inviter;
		this.isChange = isChange;
		this.name = name;
		this.odierid = odierid;
		this.phone = phone;
		this.photo = photo;
		this.province = province;
		this.sex = sex;
		this.signature = signature;
		this.type = type;
		this.uid = uid;
		this.weight = weight;
	}

	public String getAddress() {
		return address;
	}

	public int getAge() {
		return age;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getEmail() {
		return email;
	}

	public String getHeight() {
		return height;
	}

	public String getInviter() {
		return inviter;
	}

	public int getIsChange() {
		return isChange;
	}

	public String getName() {
		return name;
	}

	public String getOdierid() {
		return odierid;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoto() {
		return photo;
	}

	public String getProvince() {
		return province;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public int getType() {
		return type;
	}

	public int getUid() {
		return uid;
	}

	public String getWeight() {
		return weight;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public void setIsChange(int isChange) {
		this.isChange = isChange;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOdierid(String odierid) {
		this.odierid = odierid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
