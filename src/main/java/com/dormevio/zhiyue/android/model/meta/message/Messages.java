/*
 * One page of message-center entries with its cursor; concat appends a following page and takes
 * over that page's cursor.
 */
package com.dormevio.zhiyue.android.model.meta.message;

import java.util.List;

/**
 * 消息中心的一页消息，next 为 "-1" 时没有更多
 */
public class Messages {
	List<Message> items;
	String next;

	public List<Message> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	/**
	 * 接上更多的一页
	 */
	public void concat(Messages more) {
		if (more.getItems() != null) {
			// This page's own items list must be non-null for the append.
			items.addAll(more.getItems());
		}
		next = more.getNext();
	}
}
