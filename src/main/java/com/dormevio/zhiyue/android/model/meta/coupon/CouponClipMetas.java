/*
 * One page of a coupon column holding coupons, headlines and a next-page cursor; hasMore reads the
 * cursor as a number and needs it to be positive.
 */
package com.dormevio.zhiyue.android.model.meta.coupon;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券栏目的一页：优惠券和头条，next 为 "-1" 时没有更多
 */
public class CouponClipMetas {
	List<CouponItemMeta> items;
	List<HeadLine> headlines;
	String next;

	public CouponClipMetas() {
	}

	public CouponClipMetas(List<CouponItemMeta> items) {
		// A null list becomes an empty one, so size and iteration need no null check.
		this.items = items == null ? new ArrayList<CouponItemMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public List<CouponItemMeta> getItems() {
		return items;
	}

	public List<HeadLine> getHeadlines() {
		return headlines;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * Non-numeric cursors fall back to -1; a null cursor also makes Long.valueOf throw
	 * NumberFormatException, so it gives -1 too.
	 */
	public long getLongNext() {
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		} catch (NumberFormatException e) {
		}
		return next;
	}

	public boolean hasMore() {
		// For example, next "20" gives true, while "-1", "0" or "abc" give false.
		return next != null && getLongNext() > 0;
	}
}
