/*
 * A page of orders with its cursor and a badge map of counts per order status; getBadgeCount adds
 * those counts up.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单列表，next 为 "-1" 时没有更多
 */
public class OrderOrderMetas {
	List<OrderOrderMeta> items;
	String next;
	Map<String, String> badge;

	public OrderOrderMetas() {
	}

	public OrderOrderMetas(List<OrderOrderMeta> items) {
		this.items = items == null ? new ArrayList<OrderOrderMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public OrderOrderMeta get(int i) {
		return items.get(i);
	}

	public List<OrderOrderMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public long getLongNext() {
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		} catch (NumberFormatException e) {
		}
		return next;
	}

	/**
	 * 各订单状态标签上的数字
	 */
	public Map<String, String> getBadge() {
		return badge;
	}

	/**
	 * Sums every badge value that parses as an integer and skips the rest; for example, values
	 * "2", "x" and "3" give 5, and a null map gives 0.
	 */
	public int getBadgeCount() {
		int count = 0;
		if (badge != null) {
			for (String num : badge.values()) {
				try {
					count += Integer.parseInt(num);
				} catch (NumberFormatException e) {
				}
			}
		}
		return count;
	}
}
