/*
 * Caches coupon lists per clip and optional tag, along with the shop records their items point to.
 * loadNew returns a cached first page or fetches one, and loadMore appends the next page to it.
 * Before a fetched page is cached, its missing shops are loaded one by one through getOrderItem.
 * Both maps are read and written under the instance monitor, except through getShopMap, which
 * hands out the map itself.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 优惠券栏目：各栏目（和标签）读到的优惠券，以及这些券的店铺信息缓存，店铺 id 到店铺
 */
public class CouponClipManager {

	final ZhiyueApi api;
	final Map<String, OrderItemMeta> shopMap = new HashMap<String, OrderItemMeta>();
	/**
	 * Keyed by key(clipId, tagId).
	 */
	final Map<String, CouponClipMetas> data = new HashMap<String, CouponClipMetas>();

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

	public synchronized CouponClipMetas getItems(String clipId, String tagId) {
		return data.get(key(clipId, tagId));
	}

	public synchronized void clear(String clipId, String tagId) {
		data.remove(key(clipId, tagId));
	}

	/**
	 * 第一页；已读过就用读过的
	 */
	public CouponClipMetas loadNew(String clipId, String tagId) throws HttpException, DataParserException {
		// A cached entry is returned as it is, including any pages appended since; clear drops it
		// so the next call fetches again.
		CouponClipMetas rets = getItems(clipId, tagId);
		if (rets != null)
			return rets;
		// A null reply is stored as null, which getItems treats as missing, so the next call
		// fetches again.
		rets = api.getCouponClip(clipId, tagId, "0", null);
		loadShops(rets);
		synchronized (this) {
			data.put(key(clipId, tagId), rets);
		}
		return rets;
	}

	/**
	 * 下一页接到已读的后面；返回读到的条数
	 */
	public int loadMore(String clipId, String tagId) throws HttpException, DataParserException {
		CouponClipMetas cur = getItems(clipId, tagId);
		// With nothing cached, this falls back to the first page and returns that page's size.
		if (cur == null) {
			CouponClipMetas loaded = loadNew(clipId, tagId);
			return loaded == null || loaded.getItems() == null ? 0 : loaded.getItems().size();
		}
		if (!cur.hasMore())
			return 0;
		CouponClipMetas more = api.getCouponClip(clipId, tagId, cur.getNext(), null);
		if (more == null || more.getItems() == null)
			return 0;
		loadShops(more);
		synchronized (this) {
			// cur is the cached object, so appending here changes what getItems returns.
			cur.getItems().addAll(more.getItems());
			cur.setNext(more.getNext());
		}
		return more.getItems().size();
	}

	// 列表里还没有缓存的店铺逐个读来
	private void loadShops(CouponClipMetas metas) {
		// Blank item ids and already-cached shops are skipped. A failed fetch is only logged and
		// the shop stays uncached, so a later page asks for it again. addShopInfo drops a null
		// reply.
		if (metas == null || metas.getItems() == null)
			return;
		for (CouponItemMeta item : metas.getItems()) {
			String itemId = item.getItemId();
			if (StringUtils.isBlank(itemId) || getShopInfo(itemId) != null)
				continue;
			try {
				addShopInfo(itemId, api.getOrderItem(itemId));
			} catch (Exception e) {
				Log.d("CouponClipManager", "shop " + itemId + " not loaded: " + e.getMessage());
			}
		}
	}

	private static String key(String clipId, String tagId) {
		// A blank tag gives the bare clip id: ("12", null) gives "12" and ("12", "3") gives
		// "12_3".
		return StringUtils.isBlank(tagId) ? clipId : clipId + "_" + tagId;
	}
}
