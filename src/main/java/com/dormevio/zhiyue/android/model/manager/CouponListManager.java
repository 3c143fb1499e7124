package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;

import java.util.HashMap;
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
			if (items.containsKey(key))
				return items.get(key);
		}
		CouponItemMetas result = api.getCouponItems(shopItemId, status);
		synchronized (this) {
			items.put(key, result);
		}
		return result;
	}
}
