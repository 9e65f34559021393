/*
 * Holds one address-book entry; name, phone and sortKey are public fields that can be set
 * directly, while contact_id is private and has only a setter.
 */
package com.privibex.mobile.bean;

/**
 * 手机通讯录中的一个联系人
 */
public class ContactMember {

	public String contact_name;
	public String contact_phone;
	public String sortKey;
	private int contact_id;

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}
}
