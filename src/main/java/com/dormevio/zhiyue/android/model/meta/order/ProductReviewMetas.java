/*
 * Holds one page of product reviews and the paging cursor. Only the list constructor replaces a
 * null list with an empty one; the no-argument constructor leaves items null.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价列表，next 为 "-1" 时没有更多
 */
public class ProductReviewMetas {
	List<ProductReviewMeta> items;
	String next;

	public ProductReviewMetas() {
	}

	public ProductReviewMetas(List<ProductReviewMeta> items) {
		this.items = items == null ? new ArrayList<ProductReviewMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public ProductReviewMeta get(int i) {
		return items.get(i);
	}

	public List<ProductReviewMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * A null or non-numeric next gives -1, the same as the end marker, so both stop paging.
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
