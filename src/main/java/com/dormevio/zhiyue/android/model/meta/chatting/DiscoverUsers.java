/*
 * One page of users with a next cursor. noMore is true only for "-1", so a null or empty next
 * still counts as more to load.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.util.List;

/**
 * 发现的用户或群成员，next 为 "-1" 时没有更多
 */
public class DiscoverUsers {
	List<VoUserMe> items;
	String next;

	public List<VoUserMe> getItems() {
		return items;
	}

	public void setItems(List<VoUserMe> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public boolean noMore() {
		return "-1".equals(next);
	}
}
