/*
 * Holds one page of a shop's products plus the paging cursor, and edits the held list in place
 * when a product is added, replaced, removed, taken offline or pinned. Every edit except
 * addNewItem finds its product by id through indexOf and does nothing when the id is absent. The
 * edit methods need items to be non-null; only the list constructor guarantees that, by turning a
 * null list into an empty one.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店的商品列表，next 为 "-1" 时没有更多
 */
public class OrderProductMetas {
	List<OrderProductMeta> items;
	String next;

	public OrderProductMetas() {
	}

	public OrderProductMetas(List<OrderProductMeta> items) {
		this.items = items == null ? new ArrayList<OrderProductMeta>(0) : items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public OrderProductMeta get(int i) {
		return items.get(i);
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * A null or non-numeric next falls back to -1, so a missing cursor and "-1" both read as no
	 * more pages.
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
	 * Linear scan that returns the first position whose id matches, or -1 when none does.
	 */
	private int indexOf(String productId) {
		for (int i = 0; i < size(); i++) {
			if (StringUtils.equals(items.get(i).getId(), productId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 新建的商品排在最前
	 */
	public void addNewItem(OrderProductMeta meta) {
		items.add(0, meta);
	}

	public void updateItem(OrderProductMeta meta) {
		int i = indexOf(meta.getId());
		if (i >= 0) {
			items.set(i, meta);
		}
	}

	public void removeItem(String productId) {
		int i = indexOf(productId);
		if (i >= 0) {
			items.remove(i);
		}
	}

	/**
	 * 下架
	 */
	public void offItem(String productId) {
		int i = indexOf(productId);
		if (i >= 0) {
			items.get(i).setStatus(OrderProductMeta.PRODUCT_STATUS_OFFLINE_FLAG);
		}
	}

	/**
	 * 置顶，移到最前
	 */
	public void pinItem(String productId) {
		int i = indexOf(productId);
		if (i >= 0) {
			// Removing before inserting at 0 keeps the product from appearing twice: pinning C in
			// [A, B, C] gives [C, A, B].
			OrderProductMeta meta = items.remove(i);
			meta.setPin("1");
			items.add(0, meta);
		}
	}
}
