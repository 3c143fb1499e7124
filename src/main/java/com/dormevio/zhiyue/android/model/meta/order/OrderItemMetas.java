/*
 * A page of shops with its next-page cursor; size treats a null list as empty, and getLongNext
 * parses the cursor.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店列表，next 为 "-1" 时没有更多
 */
public class OrderItemMetas {
	List<OrderItemMeta> items;
	String next;

	public OrderItemMetas() {
	}

	public OrderItemMetas(List<OrderItemMeta> items) {
		this.items = items == null ? new ArrayList<OrderItemMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public OrderItemMeta get(int i) {
		return items.get(i);
	}

	public List<OrderItemMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public long getLongNext() {
		// Stays -1 when the cursor is null or not a number.
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		} catch (NumberFormatException e) {
		}
		return next;
	}

	/**
	 * Collects each shop's item id in list order; with a null list the loop never runs and an
	 * empty list is returned.
	 */
	public List<String> getIds() {
		List<String> ids = new ArrayList<String>(size());
		for (int i = 0; i < size(); i++) {
			ids.add(items.get(i).getItemId());
		}
		return ids;
	}
}
