package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券栏目里用到的店铺信息缓存，店铺 id 到店铺
 */
public class CouponClipManager {

	final ZhiyueApi api;
	final Map<String, OrderItemMeta> shopMap = new HashMap<String, OrderItemMeta>();

	public CouponClipManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized OrderItemMeta getShopInfo(String itemId) {
		return shopMap.get(itemId);
	}

	public synchronized void addShopInfo(String itemId, OrderItemMeta meta) {
		if (itemId != null && meta != null)
			shopMap.put(itemId, meta);
	}

	public Map<String, OrderItemMeta> getShopMap() {
		return shopMap;
	}
}
