/*
 * Holds a user's contact details. The user id is fixed at construction, while name, address and
 * phone can be edited. The no-argument constructor leaves every field null.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * 用户的联系方式，投稿时可附上
 */
public class Contact {
	String userId;
	String name;
	String address;
	String phone;

	public Contact() {
	}

	public Contact(String userId, String name, String address, String phone) {
		this.userId = userId;
		this.name = name;
		this.address = address;
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
