/*
 * Caches a shop's coupon lists under shopItemId_status keys. getItems fetches a list on first use.
 * Creating or updating a coupon drops every cached list of that shop, so the next read fetches
 * again. After a successful delete, removeCoupon edits the cached list for one status in place.
 * The map is used only under the instance monitor.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 店铺发布的优惠券列表，按店铺和状态缓存
 */
public class CouponListManager {

	final ZhiyueApi api;
	final Map<String, CouponItemMetas> items = new HashMap<String, CouponItemMetas>();

	public CouponListManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		items.clear();
	}

	public CouponItemMetas getItems(String shopItemId, int status) throws HttpException, DataParserException {
		String key = shopItemId + "_" + status;
		synchronized (this) {
			// containsKey makes a stored null reply count as cached, so it is returned without
			// fetching again.
			if (items.containsKey(key))
				return items.get(key);
		}
		CouponItemMetas result = api.getCouponItems(shopItemId, status);
		synchronized (this) {
			items.put(key, result);
		}
		return result;
	}

	public CouponItemMeta createCoupon(String shopItemId, String title, String images, String desc, String from,
			String to, int total, String startTime) throws HttpException, DataParserException {
		CouponItemMeta result = api.createCoupon(shopItemId, title, images, desc, from, to, total, startTime);
		// The shop's lists are dropped whenever the call returns without throwing, whatever result
		// holds.
		clearShop(shopItemId);
		return result;
	}

	public CouponItemMeta updateCoupon(String shopItemId, String couponId, String title, String images, String desc,
			String from, String to, int total) throws HttpException, DataParserException {
		CouponItemMeta result = api.updateCoupon(couponId, title, images, desc, from, to, total);
		clearShop(shopItemId);
		return result;
	}

	/**
	 * 删除优惠券，并从缓存的该店该状态列表里去掉
	 */
	public ActionMessage removeCoupon(String shopItemId, int status, String couponId) throws HttpException,
			DataParserException {
		ActionMessage result = api.removeCoupon(couponId);
		// Only a code of 0 counts as success; otherwise the cache is left as it is. Lists of the
		// same shop under other statuses are not touched.
		if (result != null && result.getCode() == 0) {
			synchronized (this) {
				CouponItemMetas list = items.get(shopItemId + "_" + status);
				if (list != null && list.getItems() != null) {
					Iterator<CouponItemMeta> it = list.getItems().iterator();
					while (it.hasNext()) {
						if (StringUtils.equals(it.next().getId(), couponId))
							it.remove();
					}
				}
			}
		}
		return result;
	}

	private synchronized void clearShop(String shopItemId) {
		Iterator<String> it = items.keySet().iterator();
		while (it.hasNext()) {
			// The separator is part of the prefix: shop "12" clears "12_0" and "12_1" but not
			// "123_0".
			if (it.next().startsWith(shopItemId + "_"))
				it.remove();
		}
	}
}
