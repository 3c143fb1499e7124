/*
 * One page of comments with the users they involve: next value, total, items and a user list.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class CommentBvos {

	String next;
	/**
	 * A string, not a number, so it must be parsed before any arithmetic.
	 */
	String total;
	List<CommentBvo> items;
	List<UserInfo> users;

	public CommentBvos() {
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<CommentBvo> getItems() {
		return items;
	}

	public void setItems(List<CommentBvo> items) {
		this.items = items;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}
}
