/*
 * Caches paged lists of shop items per pair of clip id and tag id. loadNew serves the cached list
 * or fetches the first page from cursor "0". loadMore fetches the page after old's next cursor and
 * appends it to the cached list. clear drops one pair, so the next loadNew for it goes to the
 * server.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 各栏目（及标签）下的店铺列表
 */
public class OrderShopsManager {

	final ZhiyueApi api;
	final UserManager userManager;
	final UserSettings userSettings;
	final Map<String, OrderItemMetas> shops = new HashMap<String, OrderItemMetas>();

	public OrderShopsManager(ZhiyueApi api, UserManager userManager, UserSettings userSettings) {
		this.api = api;
		this.userManager = userManager;
		this.userSettings = userSettings;
	}

	/**
	 * Joins both ids with an underscore. Example: clip "12" and tag "3" give "12_3", and a null
	 * tag gives "12_null".
	 */
	private static String key(String clipId, String tagId) {
		return clipId + "_" + tagId;
	}

	public synchronized void clear(String clipId, String tagId) {
		shops.remove(key(clipId, tagId));
	}

	public synchronized OrderItemMetas getItems(String clipId, String tagId) {
		return shops.get(key(clipId, tagId));
	}

	public OrderItemMetas loadNew(String clipId, String tagId, String size) throws HttpException,
			DataParserException {
		// Checking and fetching are not one locked step, so two concurrent misses both fetch and
		// the later put replaces the earlier list.
		OrderItemMetas items = getItems(clipId, tagId);
		if (items != null)
			return items;
		items = api.getShopItems(clipId, tagId, "0", size);
		// A null response is not cached, so the next call asks again.
		if (items != null) {
			synchronized (this) {
				shops.put(key(clipId, tagId), items);
			}
		}
		return items;
	}

	public int loadMore(String clipId, String tagId, OrderItemMetas old, String size) throws HttpException,
			DataParserException {
		OrderItemMetas more = api.getShopItems(clipId, tagId, old.getNext(), size);
		if (more == null || more.getItems() == null || more.size() == 0)
			return 0;
		synchronized (this) {
			// When a list is cached, the page is appended to that list, even if it is a different
			// object from old. When the pair was cleared, old is put back first.
			OrderItemMetas items = shops.get(key(clipId, tagId));
			if (items == null) {
				items = old;
				shops.put(key(clipId, tagId), items);
			}
			items.getItems().addAll(more.getItems());
			items.setNext(more.getNext());
		}
		// Returns the number of items appended; 0 means an empty or missing page and nothing was
		// changed.
		return more.size();
	}
}
