/*
 * Wraps AMap's LocationManagerProxy to keep one fix that is no older than SHELF_LIFE.
 * startLocation creates the proxy, enables GPS, checks the "lbs" provider, seeds locationResult
 * from the last known fix and requests updates. The request is immediate when nothing is cached
 * and uses the background cycle otherwise. getLocation answers at once from the disabled state or
 * the cached fix; otherwise it stores the callback as pending and asks for an immediate update.
 * The listener delivers the first accepted fix to that pending callback and clears it; destory
 * stops updates and releases the proxy.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class RegionLocationController {

	public interface Callback {

		/**
		 * <pre>
		 * 开始定位更新
		 * </pre>
		 */
		void beginLocationUpdate();

		/**
		 * <pre>
		 * 获取到了定位结果
		 * </pre>
		 */
		void onGetLocation(AMapLocation locationResult);

		/**
		 * <pre>
		 * 定位不可用
		 * </pre>
		 */
		void onNotEnable();

	}

	/**
	 * <pre>
	 * 位置信息的生命周期
	 */
	static long SHELF_LIFE = 15 * 60 * 1000;

	/**
	 * <pre>
	 * 后台位置更新的频率
	 */
	static long BACKGROUND_UPDATE_CYCLE = 30 * 1000;

	Context context;
	LocationManagerProxy lm;
	/**
	 * Set only by startLocation; getLocation before startLocation reports onNotEnable.
	 */
	boolean enable = false;
	/**
	 * Counts updates with non-blank coordinates that arrive while a callback waits and no fix has
	 * been accepted yet.
	 */
	int updateExpiredCount = 0;

	/**
	 * <pre>
	 * 如果不为 null,说明在等待中
	 */
	Callback callback;

	/**
	 * <pre>
	 * 上一次结果,可能是前一次运行的数据
	 */
	AMapLocation locationResult;

	public RegionLocationController(Context context) {
		super();
		this.context = context;
	}

	/**
	 * <pre>
	 * 启动定位
	 * </pre>
	 */
	public void startLocation() {
		// Created lazily and reused until destory clears it.
		if (lm == null) {
			lm = LocationManagerProxy.getInstance(context);
		}
		lm.setGpsEnable(true);
		try {
			// If the check throws, enable keeps its previous value.
			enable = lm.isProviderEnabled("lbs");
		} catch (Exception ex) {
		}
		// 定位可用
		if (enable) {
			AMapLocation location = lm
					.getLastKnownLocation("lbs");
			tryUpdateLocationResult(location);
		}
		// A cached fix means updates can wait one background cycle (30 s); with none cached the
		// delay is 0 so a fix is requested right away.
		long timerDelay = BACKGROUND_UPDATE_CYCLE;
		if (locationResult == null) {
			// 没有结果，直接请求数据
			timerDelay = 0;
		}
		requestLocationUpdate(timerDelay);
	}

	public void getLocation(Callback callback) {
		if (callback != null) {
			if (!enable) {
				callback.onNotEnable();
			} else if (locationResult != null) {
				callback.onGetLocation(locationResult);
			} else {
				// The callback is stored before the request so the listener can deliver to it;
				// beginLocationUpdate is then reported.
				this.callback = callback;
				requestLocationUpdate(0);
				callback.beginLocationUpdate();
			}
		}
	}

	/**
	 * Drops only the pending callback; location updates keep arriving and are still cached.
	 */
	public void cancelGetLocation() {
		if (callback != null) {
			callback = null;
		}
	}

	/**
	 * <pre>
	 * 位置更新
	 * </pre>
	 */
	private void requestLocationUpdate(long minTime) {
		// Does nothing when the provider is disabled or after destory has cleared lm.
		if (!enable || lm == null) {
			return;
		}
		// minDistance 0, so only the time interval limits updates.
		lm.requestLocationUpdates("lbs", minTime,
				0, locationListener);
	}

	/**
	 * A fix is kept only if it is at most 15 minutes (900000 ms) old and not older than the cached
	 * one; for example, a fix taken 16 minutes ago is ignored.
	 */
	private void tryUpdateLocationResult(AMapLocation location) {
		if (location != null) {
			// 不过期
			if (location.getTime() + SHELF_LIFE >= System.currentTimeMillis()) {
				// 位置是新的
				if (null == locationResult
						|| locationResult.getTime() <= location.getTime()) {
					locationResult = location;
				}
			}
		}
	}

	public void destory() {
		// lm is cleared before the proxy is released, so later requestLocationUpdate calls and the
		// listener's re-request see null and skip.
		LocationManagerProxy lmTemp = lm;
		lm = null;
		if (lmTemp != null) {
			lmTemp.removeUpdates(locationListener);
			lmTemp.destory();
		}
	}

	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {

			Log.d("CustomerLocationController", "onLocationChanged-AMap");
			tryUpdateLocationResult(location);

			if (callback != null) {
				// 已经取得定位
				if (locationResult != null) {
					callback.onGetLocation(locationResult);
					callback = null;
				} else {
					if (location != null
							&& !StringUtils.isBlankLoc(
									String.valueOf(location.getLatitude()),
									String.valueOf(location.getLongitude()))) {
						updateExpiredCount++;
						// A notice is shown on every 10th such update: the 10th, 20th and so on.
						if (updateExpiredCount % 10 == 0) {
							// 每 10 次过期结果提示一次
							Notice.notice(context,
									R.string.coupon_location_time_error);
						}
					}
				}
			} else {
				// With no pending callback, once a fix exists, updates are re-requested at the 30
				// s background cycle.
				if (locationResult != null && lm != null) {
					requestLocationUpdate(BACKGROUND_UPDATE_CYCLE);
				}
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.d("CustomerLocationController", "onLocationChanged");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d("CustomerLocationController", "onStatusChanged");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d("CustomerLocationController", "onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d("CustomerLocationController", "onProviderDisabled");
		}
	};

}
