/*
 * Loads one shop's coupons of a given status through CouponAsyncTask and feeds them to a
 * ShopCouponListAdapter that it installs on the list view. The constructor starts the first load.
 * Each load shows the progress bar when it begins and hides it when it finishes, then either
 * reports the failure or replaces the adapter's list before passing the result to the caller's
 * callback.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;

import java.util.ArrayList;

/**
 * 店铺优惠券列表读取器：读一个店铺某状态的优惠券，交给 ShopCouponListAdapter 显示
 */
public class ShopCouponListLoader {

	public interface Callback {
		void onNewData(CouponItemMetas result);

		void onFail(String message);
	}

	class LoaderCallback implements CouponAsyncTask.CouponListCallback {

		@Override
		public void handle(Exception e, CouponItemMetas result, int count) {
			progressBar.setVisibility(View.GONE);
			if (e != null) {
				callback.onFail(e.getMessage());
			} else {
				// A null result or item list becomes an empty list, and the items are copied into
				// a new list before reaching the adapter.
				adapter.setList(result == null || result.getItems() == null ? new ArrayList() : new ArrayList(result
						.getItems()));
				callback.onNewData(result);
			}
		}

		@Override
		public void onBegin() {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	final Callback callback;
	final ProgressBar progressBar;
	final String shopItemId;
	final int status;
	final CouponAsyncTask couponAsyncTask;
	final ShopCouponListAdapter adapter;

	public ShopCouponListLoader(Activity activity, ZhiyueModel zhiyueModel, ListView listView, ProgressBar progressBar,
			String shopItemId, boolean canEdit, int REQUEST_CHECK, int status, Callback callback) {
		this.progressBar = progressBar;
		this.shopItemId = shopItemId;
		this.status = status;
		this.callback = callback;
		this.couponAsyncTask = new CouponAsyncTask(zhiyueModel);
		this.adapter = new ShopCouponListAdapter(new ArrayList(), activity, shopItemId, canEdit, REQUEST_CHECK,
				progressBar);
		listView.setAdapter(adapter);
		// The load starts during construction, so the callback passed in must be ready to be
		// called.
		reload(false);
	}

	public void reload(boolean forceRemote) {
		couponAsyncTask.loadShopCoupons(shopItemId, status, new LoaderCallback(), forceRemote);
	}
}
