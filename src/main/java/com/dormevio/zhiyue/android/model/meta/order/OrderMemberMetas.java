/*
 * A page of shop members with its next-page cursor, a null-tolerant size, indexed access and a
 * numeric view of the cursor.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店的会员列表，next 为 "-1" 时没有更多
 */
public class OrderMemberMetas {
	List<OrderMemberMeta> items;
	String next;

	public OrderMemberMetas() {
	}

	public OrderMemberMetas(List<OrderMemberMeta> items) {
		this.items = items == null ? new ArrayList<OrderMemberMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public OrderMemberMeta get(int i) {
		return items.get(i);
	}

	public List<OrderMemberMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public long getLongNext() {
		// A parse failure, including a null cursor, leaves the -1 default.
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		} catch (NumberFormatException e) {
		}
		return next;
	}
}
