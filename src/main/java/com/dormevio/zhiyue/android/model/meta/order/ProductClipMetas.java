/*
 * Holds one page of a product list together with its headlines and paging cursor. filter prunes
 * the list of unknown product types in place. The next cursor string is parsed to decide whether
 * another page exists, and getOrderType maps a sort choice to its string code.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * clip 商品列表
 */
public class ProductClipMetas {

	public enum OrderType {
		DEFAULT, RATE, SELL_VOLUME, LBS, MAX
	}

	public ProductClipMetas() {

	}

	/**
	 * A null list becomes an empty one so size and get can be called at once; the no-argument
	 * constructor leaves items null.
	 */
	public ProductClipMetas(List<OrderProductMeta> items) {
		if (items == null) {
			items = new ArrayList<OrderProductMeta>(0);
		}
		this.items = items;
	}

	List<OrderProductMeta> items;

	String total;

	String next;

	/**
	 * 显示在clip的头条
	 */
	List<HeadLineBvo> headline;

	/**
	 * 已构建的头条数据
	 */
	List<HeadLine> headlineBuilded;

	String nextStatus;

	public int size() {
		return items.size();
	}

	public OrderProductMeta get(int i) {
		return items.get(i);
	}

	/**
	 * Returns the first item whose itemId equals oid, or null when items is null or nothing
	 * matches.
	 */
	private OrderProductMeta findOrderProductMeta(String oid) {
		if (items == null) {
			return null;
		}
		for (OrderProductMeta om : items) {
			if (StringUtils.equals(om.getItemId(), oid)) {
				return om;
			}
		}
		return null;
	}

	/**
	 * 过滤未知类型的商品
	 */
	public void filter() {

		if (items == null) {
			return;
		}
		// Removing through the iterator edits items in place without
		// ConcurrentModificationException; any type other than 0, 1 or 2 is dropped.
		Iterator<OrderProductMeta> it = items.iterator();
		while (it.hasNext()) {
			OrderProductMeta om = it.next();
			int type = om.getType();

			if (type != OrderProductMeta.PRODUCT_TYPE_GROUP && type != OrderProductMeta.PRODUCT_TYPE_RUSH
					&& type != OrderProductMeta.PRODUCT_TYPE_NORMAL) {
				it.remove();
			}

		}

	}

	public String getTotal() {
		return total;
	}

	public String getNext() {
		return next;
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public List<HeadLineBvo> getHeadline() {
		return headline;
	}

	public List<HeadLine> getHeadlineBuilded() {
		return headlineBuilded;
	}

	public void setHeadlineBuilded(List<HeadLine> headlineBuilded) {
		this.headlineBuilded = headlineBuilded;
	}

	/**
	 * A null next also makes Long.valueOf throw NumberFormatException, so null and text like "abc"
	 * both give -1.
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
	 * More pages exist only for a positive cursor: "20" gives true, while "0", "-1" or unparsable
	 * text give false.
	 */
	public boolean hasMore() {
		return next != null && getLongNext() > 0;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * Maps RATE to "1", SELL_VOLUME to "2", LBS to "3", and DEFAULT or MAX to "0"; it reads no
	 * instance state.
	 */
	public String getOrderType(OrderType type) {
		if (type == OrderType.RATE) {
			return "1";
		} else if (type == OrderType.SELL_VOLUME) {
			return "2";
		} else if (type == OrderType.LBS) {
			return "3";
		}
		return "0";
	}

	public String getNextStatus() {
		return nextStatus;
	}

	public void setNextStatus(String nextStatus) {
		this.nextStatus = nextStatus;
	}
}
