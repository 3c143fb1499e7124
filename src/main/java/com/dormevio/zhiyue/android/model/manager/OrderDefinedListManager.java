/*
 * Keeps the list of shops this user created, plus the cached order defaults. It keeps the shared
 * OrderItemManager in step: every fetched, created or updated shop is put there, and removed shops
 * are taken out. loadNew returns the kept list or fetches the first page, and loadMore appends the
 * next page. Create, update and remove edit the kept list in place. findOrderItem looks in the
 * kept list first.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Iterator;

import org.apache.http.HttpException;

/**
 * 我开的店铺列表，以及店铺的创建、修改、删除和设置
 */
public class OrderDefinedListManager {

	final ZhiyueApi api;
	final OrderItemManager orderItemManager;

	OrderItemMetas items;
	/**
	 * Fetched once and reused; it is read and set outside the lock.
	 */
	OrderDefaultsMeta orderDefaults;

	public OrderDefinedListManager(ZhiyueApi api, OrderItemManager orderItemManager) {
		this.api = api;
		this.orderItemManager = orderItemManager;
	}

	public synchronized void clear() {
		items = null;
	}

	public synchronized OrderItemMetas getItems() {
		return items;
	}

	/**
	 * A kept list is returned as it is, whatever size is asked for.
	 */
	public OrderItemMetas loadNew(String size) throws HttpException, DataParserException {
		synchronized (this) {
			if (items != null)
				return items;
		}
		OrderItemMetas result = api.getOrderItems("0", size);
		remember(result);
		synchronized (this) {
			items = result;
		}
		return result;
	}

	/**
	 * old supplies the cursor and must not be null. When no list is kept (for example after
	 * clear), old becomes the kept list before the page is appended.
	 */
	public int loadMore(OrderItemMetas old, String size) throws HttpException, DataParserException {
		OrderItemMetas more = api.getOrderItems(old.getNext(), size);
		if (more == null || more.getItems() == null || more.size() == 0)
			return 0;
		remember(more);
		synchronized (this) {
			if (items == null)
				items = old;
			items.getItems().addAll(more.getItems());
			items.setNext(more.getNext());
		}
		return more.size();
	}

	public synchronized OrderItemMeta findOrderItem(String itemId) {
		if (items != null && items.getItems() != null) {
			for (OrderItemMeta meta : items.getItems()) {
				if (StringUtils.equals(meta.getItemId(), itemId))
					return meta;
			}
		}
		// When the shop is not in the kept list, the lookup goes to OrderItemManager.
		return orderItemManager.find(itemId);
	}

	public OrderDefaultsMeta getOrderDefaults() throws HttpException, DataParserException {
		// A null reply is not cached, so the next call asks again.
		if (orderDefaults == null)
			orderDefaults = api.getOrderDefaults();
		return orderDefaults;
	}

	public OrderItemMeta submitNewSimpleItem(String name, String tel, String qq, String email, String address,
			String memo, String fields, String title, String desc, String imageId, String clipId, String tagId,
			String openTime, String closeTime, String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		OrderItemMeta meta = api.orderSimpleCreate(name, tel, qq, email, address, memo, fields, title, desc,
				imageId, clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
		// A reply without an item id changes nothing. A new shop goes to the front of the kept
		// list, and is not added anywhere in this class when no list is kept.
		if (meta != null && meta.getItemId() != null) {
			orderItemManager.put(meta);
			synchronized (this) {
				if (items != null && items.getItems() != null)
					items.getItems().add(0, meta);
			}
		}
		return meta;
	}

	public OrderItemMeta submitUpdateSimpleItem(String name, String tel, String qq, String email, String address,
			String memo, String fields, String title, String desc, String itemId, String imageId, String clipId,
			String tagId, String openTime, String closeTime, String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		OrderItemMeta meta = api.orderSimpleUpdate(name, tel, qq, email, address, memo, fields, title, desc,
				itemId, imageId, clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
		update(itemId, meta);
		return meta;
	}

	public OrderRemoveMeta removeItem(String itemId, String withdraw) throws HttpException, DataParserException {
		OrderRemoveMeta result = api.removeOrderItem(itemId, withdraw);
		// The result is compared as text, so any value whose string form is "0" counts as success.
		if (result != null && "0".equals(String.valueOf(result.getResult()))) {
			orderItemManager.remove(itemId);
			synchronized (this) {
				if (items != null && items.getItems() != null) {
					Iterator<OrderItemMeta> it = items.getItems().iterator();
					while (it.hasNext()) {
						if (StringUtils.equals(it.next().getItemId(), itemId))
							it.remove();
					}
				}
			}
		}
		return result;
	}

	public OrderItemMeta orderOpenMember(String itemId, String intro) throws HttpException, DataParserException {
		OrderItemMeta meta = api.orderOpenMember(itemId, intro);
		update(itemId, meta);
		return meta;
	}

	public ActionMessage orderSetOnlinePay(String itemId, boolean enable) throws HttpException,
			DataParserException {
		return api.orderSetOnlinePay(itemId, enable);
	}

	public ActionMessage orderSetCashPay(String itemId, boolean enable) throws HttpException, DataParserException {
		return api.orderSetCashPay(itemId, enable);
	}

	/**
	 * A reply without an item id is ignored. Otherwise the server copy is merged into the found
	 * object through assgin, so holders of that object see the change. When no object is found,
	 * the server copy itself is put into OrderItemManager.
	 */
	private void update(String itemId, OrderItemMeta updated) {
		if (updated == null || updated.getItemId() == null)
			return;
		OrderItemMeta old = findOrderItem(itemId);
		if (old != null)
			old.assgin(updated);
		orderItemManager.put(old != null ? old : updated);
	}

	/**
	 * Every item of a page goes into OrderItemManager, so findOrderItem can still find it after
	 * the kept list is cleared.
	 */
	private void remember(OrderItemMetas metas) {
		if (metas != null && metas.getItems() != null) {
			for (OrderItemMeta meta : metas.getItems())
				orderItemManager.put(meta);
		}
	}
}
