/*
 * A thin layer over CustomerLocationController: one call starts locating and registers for the
 * result, and another cancels waiting for that result.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Context;

import com.dormevio.zhiyue.android.view.activity.coupon.CustomerLocationController;

/**
 * 列表按距离排序、街区页面用的定位：开始定位并等待一次定位结果（回调 Callback 继承自 CustomerLocationController）
 */
public class ListViewOrderLocationController extends CustomerLocationController {

	public ListViewOrderLocationController(Context context) {
		super(context);
	}

	/**
	 * Starts locating first, then registers the callback for the result.
	 */
	public void startLocation(Callback callback) {
		startLocation();
		getLocation(callback);
	}

	/**
	 * 不再等待本次定位结果
	 */
	public void stopLocationUpdate() {
		cancelGetLocation();
	}
}
