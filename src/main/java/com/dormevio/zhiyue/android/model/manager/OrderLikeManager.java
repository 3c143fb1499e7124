/*
 * Holds the current user's liked order items as one paged list, loaded from the server on first
 * use and extended a page at a time. loadNew returns the cached list if there is one, and loadMore
 * appends the next page to it. A successful like or unlike clears the cache, so the next loadNew
 * fetches fresh data. The lock covers only reads and writes of data, never the network calls.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.apache.http.HttpException;

/**
 * 我喜欢（收藏）的店铺
 */
public class OrderLikeManager {

	final ZhiyueApi api;
	OrderItemMetas data;

	public OrderLikeManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		data = null;
	}

	public synchronized OrderItemMetas getData() {
		return data;
	}

	/**
	 * Any cached list is returned without a request, including one built by loadMore. The first
	 * page is fetched from cursor "0" only when nothing is cached.
	 */
	public OrderItemMetas loadNew(String size) throws HttpException, DataParserException {
		synchronized (this) {
			if (data != null)
				return data;
		}
		OrderItemMetas result = api.orderLiked("0", size);
		synchronized (this) {
			data = result;
		}
		return result;
	}

	public int loadMore(OrderItemMetas old, String size) throws HttpException, DataParserException {
		OrderItemMetas more = api.orderLiked(old.getNext(), size);
		if (more == null || more.getItems() == null || more.size() == 0)
			return 0;
		// If the cache was cleared while the page loaded, old becomes the cache again, so the
		// caller's list and the cached one are the same object.
		synchronized (this) {
			if (data == null)
				data = old;
			data.getItems().addAll(more.getItems());
			data.setNext(more.getNext());
		}
		return more.size();
	}

	public ActionMessage orderLike(String itemId) throws HttpException, DataParserException {
		ActionMessage result = api.orderLike(itemId);
		// Only a non-null result with code 0 clears the cache; a failed request leaves the cached
		// list as it was.
		if (result != null && result.getCode() == 0)
			clear();
		return result;
	}

	public ActionMessage orderUnlike(String itemId) throws HttpException, DataParserException {
		ActionMessage result = api.orderUnlike(itemId);
		if (result != null && result.getCode() == 0)
			clear();
		return result;
	}
}
