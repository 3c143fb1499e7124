/*
 * Holds one page of discovered groups together with the cursor string for the next page.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.util.List;

/**
 * 发现的群，next 为 "-1" 时没有更多
 */
public class GroupMetas {
	List<GroupMeta> items;
	String next;

	public List<GroupMeta> getItems() {
		return items;
	}

	public void setItems(List<GroupMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public boolean noMore() {
		// Only the exact string "-1" ends paging, so a null cursor counts as more.
		return "-1".equals(next);
	}
}
