/*
 * Caches order item metadata in memory by item id and fetches from the server on a miss, storing
 * what comes back. find, put and remove hold the manager's lock, but getOrderItem does not hold it
 * across the fetch. Two threads missing the same id may both call the server, and the later put
 * replaces the earlier one.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 店铺信息的缓存，没有时从服务器取
 */
public class OrderItemManager {

	final ZhiyueApi api;
	final Map<String, OrderItemMeta> items = new HashMap<String, OrderItemMeta>();

	public OrderItemManager(ZhiyueApi api) {
		this.api = api;
	}

	public OrderItemMeta getOrderItem(String itemId) throws HttpException, DataParserException {
		OrderItemMeta meta = find(itemId);
		if (meta == null) {
			meta = api.getOrderItem(itemId);
			put(meta);
		}
		return meta;
	}

	public synchronized OrderItemMeta find(String itemId) {
		return items.get(itemId);
	}

	public synchronized void put(OrderItemMeta meta) {
		// Null items and items without an id are returned to the caller but not cached, so the
		// next getOrderItem for that id fetches again.
		if (meta != null && meta.getItemId() != null)
			items.put(meta.getItemId(), meta);
	}

	public synchronized void remove(String itemId) {
		items.remove(itemId);
	}
}
