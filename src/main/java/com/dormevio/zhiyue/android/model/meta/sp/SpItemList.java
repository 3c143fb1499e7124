/*
 * Holds one page of service points and the paging cursor; size treats a null list as empty.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.util.List;

/**
 * 服务点列表，next 为 "-1" 时没有更多
 */
public class SpItemList {
	List<SpItem> items;
	String next;

	public int size() {
		return items == null ? 0 : items.size();
	}

	public List<SpItem> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * A null or non-numeric next gives -1, matching the end marker.
	 */
	public long getLongNext() {
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		} catch (NumberFormatException e) {
		}
		return next;
	}
}
