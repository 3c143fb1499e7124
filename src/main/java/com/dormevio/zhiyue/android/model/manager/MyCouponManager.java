/*
 * Caches the user's claimed coupons as one paged list per status. loadNew replaces a status's list
 * with its first page, and loadMore appends the next page. takeCoupon drops every cached list on
 * success. removeCoupon deletes one coupon and writes the edited list back through storeCouponMy.
 * Map access and list edits go through the instance monitor.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 我领到的优惠券，按状态分开
 */
public class MyCouponManager {

	final ZhiyueApi api;
	final Map<Integer, CouponItemMetas> items = new HashMap<Integer, CouponItemMetas>();

	public MyCouponManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		items.clear();
	}

	public synchronized CouponItemMetas getItems(int status) {
		return items.get(status);
	}

	public CouponItemMetas loadNew(ExcuteType excuteType, int status) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		// The first page is stored even when null, and then loadMore returns 0 for that status
		// until the next loadNew.
		CouponItemMetas result = api.getCouponMy(excuteType, status, "0");
		synchronized (this) {
			items.put(status, result);
		}
		return result;
	}

	public int loadMore(int status) throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		CouponItemMetas old = getItems(status);
		// No first page means there is no cursor to continue from.
		if (old == null)
			return 0;
		CouponItemMetas more = api.getCouponMy(ExcuteType.REMOTE_ONLY, status, old.getNext());
		// An empty or missing page leaves the cursor unchanged, so a later call asks for the same
		// page again.
		if (more == null || more.getItems() == null || more.getItems().size() == 0)
			return 0;
		synchronized (this) {
			old.getItems().addAll(more.getItems());
			old.setNext(more.getNext());
		}
		return more.getItems().size();
	}

	/**
	 * 领一张优惠券；领到的券下次读列表时才出现，所以丢掉缓存
	 */
	public CouponItemMeta takeCoupon(String couponId, String lat, String lng) throws HttpException,
			DataParserException {
		CouponItemMeta result = api.getCouponForCustomer(couponId, lat, lng);
		// A result of 0 counts as success.
		if (result != null && result.getResult() == 0)
			clear();
		return result;
	}

	/**
	 * 删掉领到的一张券，并从该状态的列表里去掉，存回本地
	 */
	public CouponItemMeta removeCoupon(String couponNum, int status) throws HttpException, DataParserException,
			IOException, NetworkUnusableException {
		CouponItemMeta result = api.removeCouponForCustomer(couponNum);
		// The cached list is edited whatever the server returned. Every coupon with that number is
		// removed, and the list is stored only when one was cached.
		CouponItemMetas list = getItems(status);
		if (list != null && list.getItems() != null) {
			synchronized (this) {
				Iterator<CouponItemMeta> it = list.getItems().iterator();
				while (it.hasNext()) {
					if (StringUtils.equals(it.next().getNum(), couponNum))
						it.remove();
				}
			}
			api.storeCouponMy(status, list);
		}
		return result;
	}
}
