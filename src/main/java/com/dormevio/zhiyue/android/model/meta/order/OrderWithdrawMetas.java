/*
 * Holds one page of withdrawal records and the paging cursor. The no-argument constructor leaves
 * items null, which size treats as empty.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录，next 为 "-1" 时没有更多
 */
public class OrderWithdrawMetas {
	List<OrderWithdrawMeta> items;
	String next;

	public OrderWithdrawMetas() {
	}

	public OrderWithdrawMetas(List<OrderWithdrawMeta> items) {
		this.items = items == null ? new ArrayList<OrderWithdrawMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public OrderWithdrawMeta get(int i) {
		return items.get(i);
	}

	public List<OrderWithdrawMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * A null or non-numeric next gives -1, the same value as the end marker.
	 */
	public long getLongNext() {
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		} catch (NumberFormatException e) {
		}
		return next;
	}

	/**
	 * Empties the held list in place and drops the cursor, so getLongNext then returns -1.
	 */
	public void clear() {
		if (items != null) {
			items.clear();
		}
		next = null;
	}
}
