/*
 * Caches product lists per item id in a TreeMap and keeps them in step with product changes sent
 * through ZhiyueApi. loadNew fills a list from the first page, and loadMore extends it from the
 * list's next cursor. After a create, remove, pin or online call succeeds with reply code 0, the
 * cached list for the affected item is patched in place or dropped, so the next loadNew fetches it
 * again. Cache reads take the read lock and patches take the write lock. Calls that touch no cache
 * go straight to the API.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderProductManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final Map<String, OrderProductMetas> data = new TreeMap<String, OrderProductMetas>();
	ZhiyueApi api;

	public OrderProductManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * The API call comes first, and the cache is touched only when the reply has code 0 and a list
	 * for itemId is already cached. A blank productId means a new product, added with addNewItem.
	 * Otherwise the cached entry is replaced through updateItem.
	 */
	public OrderProductMeta createProduct(String productId, String itemId,
			String imageId, String name, String desc, String price,
			String regularPrice, int stock, int type, String groupPrice, int groupMaxAmount, int groupMinAmount, int groupLimit,
			 String groupStart, String groupClose, String groupNotice) throws HttpException,
			DataParserException {
		OrderProductMeta meta = api.createOrderProduct(productId, itemId, imageId,
				name, desc, price, regularPrice, stock, type, groupPrice, groupMaxAmount, groupMinAmount, groupLimit, groupStart, groupClose, groupNotice);
		if (meta == null || meta.getCode() != 0)
			return meta;
		OrderProductMetas metas = getItems(itemId);
		if (metas == null)
			return meta;
		try {
			rwLocker.writeLock().lock();
			if (StringUtils.isBlank(productId))
				metas.addNewItem(meta);
			else
				metas.updateItem(meta);
		} finally {
			rwLocker.writeLock().unlock();
		}
		return meta;
	}

	public void clear() {
		data.clear();
	}

	/**
	 * A blank id removes nothing. Dropping the list makes the next loadNew fetch it again from
	 * cursor "0".
	 */
	public void clear(String itemId) {
		rwLocker.writeLock().lock();
		if (!StringUtils.isBlank(itemId)) {
			data.remove(itemId);
		}
		rwLocker.writeLock().unlock();
	}

	/**
	 * Returns null for a blank id without looking in the map.
	 */
	public OrderProductMetas getItems(String itemId) {
		rwLocker.readLock().lock();
		try {
			if (StringUtils.isBlank(itemId))
				return null;
			return data.get(itemId);
		} finally {
			rwLocker.readLock().unlock();
		}
	}
	
	/**
	 * Blank ids are ignored, so nothing is stored under a blank key.
	 */
	public void putItems(String itemId, OrderProductMetas items) {
		if (!StringUtils.isBlank(itemId))
			data.put(itemId, items);
	}

	/**
	 * A non-empty cached list is returned as is. Otherwise the first page is fetched with the
	 * given filters and kept only if it is non-empty. The cache key is itemId alone, so a cached
	 * list is returned even when deleted, order, type or status differ from the call that filled
	 * it.
	 */
	public OrderProductMetas loadNew(String itemId, boolean deleted, String size,
			String order, String asc, String type, String status)
			throws HttpException, DataParserException {
		OrderProductMetas items = getItems(itemId);
		if (items == null || items.size() <= 0) {
			items = api.productList(itemId, deleted, "0", size, order, asc,
					type, status);
			try {
				rwLocker.writeLock().lock();
				if (items != null && items.size() > 0)
					putItems(itemId, items);
			} catch (Throwable e) {
				rwLocker.writeLock().unlock();
				return items;
			}
			rwLocker.writeLock().unlock();
		}
		return items;
	}

	/**
	 * The result is the number of items in the fetched page, or the stored list's size after a
	 * first load, or 0 when the stored next cursor is not positive.
	 */
	public int loadMore(String itemId, boolean deleted, String size, String order,
			String asc, String type, String status)
			throws HttpException, DataParserException {
		OrderProductMetas items = getItems(itemId);
		if (items == null) {
			loadNew(itemId, deleted, size, order, asc, type, status);
			OrderProductMetas metas = getItems(itemId);
			return metas != null ? metas.size() : 0;
		} else if (items.getLongNext() > 0) {
			OrderProductMetas more = api.productList(itemId, deleted,
					items.getNext(), size, order, asc, type,
					status);
			try {
				rwLocker.writeLock().lock();
				items = getItems(itemId);
				// A page is merged when it has items or a non-blank next cursor. For example, an
				// empty page with next "40" still moves the stored cursor to "40" and returns 0.
				if (more != null
						&& (more.size() > 0 || !StringUtils.isBlank(more
								.getNext()))) {
					items.getItems().addAll(more.getItems());
					items.setNext(more.getNext());
				}
				return more != null ? more.size() : 0;
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
		return 0;
	}

	public ActionMessage productRemove(String productId, String itemId)
			throws HttpException, DataParserException {
		ActionMessage m = api.productRemove(productId);
		if (m == null || m.getCode() != 0)
			return m;
		OrderProductMetas metas = getItems(itemId);
		if (metas == null)
			return m;
		try {
			rwLocker.writeLock().lock();
			metas.removeItem(productId);
		} finally {
			rwLocker.writeLock().unlock();
		}
		return m;
	}

	/**
	 * item_ids maps each product id to the item id whose cached list holds it, and id is passed to
	 * the API unchanged. Only lists that are already cached are patched.
	 */
	public ActionMessage productBatchRemove(Map<String, String> item_ids,
			String id) throws HttpException, DataParserException {
		ActionMessage m = api.productBatchRemove(id);
		if (m == null || m.getCode() != 0)
			return m;
		for (Map.Entry<String, String> item : item_ids.entrySet()) {
			String itemId = item.getValue();
			String productId = item.getKey();
			OrderProductMetas metas = getItems(itemId);
			if (metas == null)
				continue;
			try {
				rwLocker.writeLock().lock();
				metas.removeItem(productId);
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
		return m;
	}

	public ActionMessage productBatchPin(Map<String, String> item_ids,
			String id, boolean top) throws HttpException, DataParserException {
		ActionMessage m = api.productBatchPin(id, top);
		if (m == null || m.getCode() != 0)
			return m;
		for (Map.Entry<String, String> item : item_ids.entrySet()) {
			String itemId = item.getValue();
			String productId = item.getKey();
			// Pinning moves the product within the cached list through pinItem. Unpinning drops
			// that item's whole cached list instead of reordering it.
			if (top) {
				OrderProductMetas metas = getItems(itemId);
				if (metas == null)
					continue;
				try {
					rwLocker.writeLock().lock();
					metas.pinItem(productId);
				} finally {
					rwLocker.writeLock().unlock();
				}
			} else
				clear(itemId);
		}
		return m;
	}

	public ActionMessage productPin(String itemId, String id, boolean top)
			throws HttpException, DataParserException {
		ActionMessage m = api.productPin(id, top);
		if (m == null || m.getCode() != 0)
			return m;
		if (top) {
			OrderProductMetas metas = getItems(itemId);
			if (metas == null)
				return m;
			try {
				rwLocker.writeLock().lock();
				metas.pinItem(id);
			} finally {
				rwLocker.writeLock().unlock();
			}
		} else
			clear(itemId);
		return m;
	}

	public ActionMessage productBatchOnline(Map<String, String> item_ids,
			String id, boolean status) throws HttpException,
			DataParserException {
		ActionMessage m = api.productBatchOnline(id, status);
		if (m == null || m.getCode() != 0)
			return m;
		for (Map.Entry<String, String> item : item_ids.entrySet()) {
			String itemId = item.getValue();
			String productId = item.getKey();
			// When status is true the product is passed to offItem on the cached list. When it is
			// false, the item's cached list is dropped.
			if (status) {
				OrderProductMetas metas = getItems(itemId);
				if (metas == null)
					continue;
				try {
					rwLocker.writeLock().lock();
					metas.offItem(productId);
				} finally {
					rwLocker.writeLock().unlock();
				}
			} else
				clear(itemId);
		}
		return m;
	}

	/**
	 * The remaining calls return the API reply unchanged and touch no cached list.
	 */
	public ProductListClipsMeta productListClips(String id)
			throws HttpException, DataParserException {
		ProductListClipsMeta meta = api.productListClips(id);
		return meta;
	}

	public ActionMessage productApplyClip(String product_ids, String clip_id)
			throws HttpException, DataParserException {
		return api.productApplyClip(product_ids, clip_id);
	}

	public List<ClipMeta> loadProductClips() throws HttpException,
			DataParserException {
		return api.loadProductClips();
	}

	public OrderProductMeta productInfo(String productId) throws HttpException,
			DataParserException {
		return api.productInfo(productId);
	}

	public ActionMessage productRequestNotice(String productId, int type) throws HttpException,
																			   DataParserException {
		return api.productRequestNotice(productId, type);
	}

	public ActionMessage productReceiveNotice(String productId) throws HttpException,
																			   DataParserException {
		return api.productReceiveNotice(productId);
	}
}
