/*
 * Keeps one paged list of order items for a user id passed in on each call. loadNew always fetches
 * from cursor "0" and replaces the list; loadMore fetches from the stored list's next cursor and
 * appends. The stored list does not record which user it belongs to, so loadMore needs the same
 * user id that loaded it, or pages of two users mix.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.apache.http.HttpException;

/**
 * 某个用户开的店铺
 */
public class UserOrderManager {

	final ZhiyueApi api;
	OrderItemMetas items;

	public UserOrderManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		items = null;
	}

	public synchronized OrderItemMetas getItems() {
		return items;
	}

	public OrderItemMetas loadNew(String userId, String size) throws HttpException, DataParserException {
		OrderItemMetas result = api.getUserOrderItems(userId, "0", size);
		synchronized (this) {
			items = result;
		}
		return result;
	}

	public int loadMore(String userId, String size) throws HttpException, DataParserException {
		OrderItemMetas old = getItems();
		// With no list there is no cursor, so 0 is returned without a request.
		if (old == null)
			return 0;
		OrderItemMetas more = api.getUserOrderItems(userId, old.getNext(), size);
		if (more == null || more.getItems() == null || more.size() == 0)
			return 0;
		synchronized (this) {
			old.getItems().addAll(more.getItems());
			old.setNext(more.getNext());
		}
		// Count of items appended; 0 also when the server returns nothing.
		return more.size();
	}
}
