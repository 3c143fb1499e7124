/*
 * A list of coupons with a cursor for the next page; size tolerates a null list, but get reads the
 * list directly.
 */
package com.dormevio.zhiyue.android.model.meta.coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表，next 为 "-1" 时没有更多
 */
public class CouponItemMetas {
	List<CouponItemMeta> items;
	String next;

	public CouponItemMetas() {
	}

	public CouponItemMetas(List<CouponItemMeta> items) {
		this.items = items == null ? new ArrayList<CouponItemMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Requires a non-null list and an index from 0 to size() - 1.
	 */
	public CouponItemMeta get(int i) {
		return items.get(i);
	}

	public List<CouponItemMeta> getItems() {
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
	 * True only for a numeric cursor above zero; "-1", a non-numeric value or null ends paging.
	 */
	public boolean hasMore() {
		return next != null && getLongNext() > 0;
	}
}
