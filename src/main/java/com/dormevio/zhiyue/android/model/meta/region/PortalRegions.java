/*
 * Holds a page of regions with its cursor and a total; all three can be set, and the total stays a
 * string.
 */
package com.dormevio.zhiyue.android.model.meta.region;

import java.util.List;

/**
 * 地区列表，next 为 "-1" 时没有更多
 */
public class PortalRegions {
	List<PortalRegion> items;
	String next;
	String total;

	public int size() {
		return items == null ? 0 : items.size();
	}

	public List<PortalRegion> getItems() {
		return items;
	}

	public void setItems(List<PortalRegion> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * A null or non-numeric next gives -1, the same as the end marker.
	 */
	public long getLongNext() {
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		} catch (NumberFormatException e) {
		}
		return next;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
