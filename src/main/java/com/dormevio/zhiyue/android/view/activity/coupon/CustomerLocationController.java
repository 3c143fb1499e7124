/*
 * Keeps the freshest AMap location fix from the "lbs" provider and delivers it to one waiting
 * Callback. startLocation creates the proxy, records whether the provider is enabled, seeds the
 * cache from the last known location and registers for updates. getLocation answers at once when
 * the provider is disabled or a fix is cached. Otherwise it stores the callback and asks for
 * immediate updates. The listener caches each fresh fix, delivers it once, then clears the
 * callback. getLocation depends on startLocation having run first, since enable starts false, and
 * destory unregisters and releases the proxy.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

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

public class CustomerLocationController {

	/**
	 * 15 minutes, which is 900000 ms; a fix older than this when it arrives is not cached.
	 */
	static long SHELF_LIFE = 1000 * 60 * 15;
	/**
	 * 60000 ms, the update interval requested once a fix is cached.
	 */
	static long BACKGROUND_UPDATE_CYCLE = 1000 * 60;

	Context context;
	LocationManagerProxy lm;
	Callback callback;
	/**
	 * Never cleared once set; tryUpdateLocationResult replaces it only with a fix that is fresh
	 * and at least as new.
	 */
	AMapLocation locationResult;
	boolean enable = false;
	/**
	 * Counts arriving fixes that had coordinates but were too old to cache while a callback was
	 * waiting; every 10th one, at counts 10, 20 and so on, shows a notice.
	 */
	int updateExpiredCount = 0;
	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aloc) {
			Log.d("CustomerLocationController", "onLocationChanged-AMap");
			tryUpdateLocationResult(aloc);
			// The callback receives at most one fix and is then cleared, so later updates go to
			// the branch below.
			if (callback != null) {
				if (locationResult != null) {
					callback.onGetLocation(locationResult);
					callback = null;
				} else if (aloc != null
						&& !StringUtils.isBlankLoc(
								String.valueOf(aloc.getLatitude()),
								String.valueOf(aloc.getLongitude()))) {
					updateExpiredCount++;
					if (updateExpiredCount % 10 == 0)
						Notice.notice(context,
								R.string.coupon_location_time_error);
				}
			} else if (locationResult != null && lm != null) {
				// With no one waiting, updates are re-requested at the 60 s interval. The lm check
				// means this no longer happens after destory.
				requestLocationUpdate(BACKGROUND_UPDATE_CYCLE);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			Log.d("CustomerLocationController", "onLocationChanged");
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			Log.d("CustomerLocationController", "onStatusChanged");
		}

		@Override
		public void onProviderEnabled(String arg0) {
			Log.d("CustomerLocationController", "onProviderEnabled");
		}

		@Override
		public void onProviderDisabled(String arg0) {
			Log.d("CustomerLocationController", "onProviderDisabled");
		}
	};

	public CustomerLocationController(Context context) {
		this.context = context;
	}

	public void startLocation() {
		if (lm == null)
			lm = LocationManagerProxy.getInstance(context);
		lm.setGpsEnable(true);
		try {
			// An exception here is swallowed, so enable keeps its previous value, which is false
			// on the first call.
			enable = lm.isProviderEnabled("lbs");
		} catch (Exception e) {
		}
		if (enable) {
			AMapLocation al = lm
					.getLastKnownLocation("lbs");
			tryUpdateLocationResult(al);
		}
		// With nothing cached, minTime 0 asks for updates as often as they come; with a fresh
		// last-known fix the slower interval is enough.
		long minTime = BACKGROUND_UPDATE_CYCLE;
		if (locationResult == null)
			minTime = 0;
		requestLocationUpdate(minTime);
	}

	/**
	 * A null callback is ignored. A cached fix is delivered synchronously. In the waiting case the
	 * new callback replaces any earlier one, and that earlier one is never answered.
	 */
	public void getLocation(Callback callback) {
		if (callback != null) {
			if (!enable) {
				callback.onNotEnable();
			}

			else if (locationResult != null) {
				callback.onGetLocation(locationResult);
			} else {
				this.callback = callback;
				requestLocationUpdate(0);
				callback.beginLocationUpdate();
			}
		}
	}

	public void cancelGetLocation() {
		if (callback != null)
			callback = null;
	}

	private void requestLocationUpdate(long minTime) {
		if (enable && lm != null) {
			lm.requestLocationUpdates("lbs",
					minTime, 0, locationListener);
		}
	}

	/**
	 * Example: a fix stamped at T arriving at T+16 min fails T+15 min >= now and is dropped. A fix
	 * with the same time as the cached one replaces it.
	 */
	private void tryUpdateLocationResult(AMapLocation newLoc) {
		if (newLoc != null
				&& newLoc.getTime() + SHELF_LIFE >= System.currentTimeMillis()) {
			if (locationResult == null
					|| locationResult.getTime() <= newLoc.getTime()) {
				locationResult = newLoc;
			}
		}
	}

	public void destory() {
		// lm is nulled before unregistering, so a listener call that still arrives afterwards
		// skips re-registering, and requestLocationUpdate does nothing.
		LocationManagerProxy lmTemp = lm;
		lm = null;
		if (lmTemp != null) {
			lmTemp.removeUpdates(locationListener);
			lmTemp.destory();
		}
	}

	public static interface Callback {
		public void beginLocationUpdate();

		public void onNotEnable();

		public void onGetLocation(AMapLocation location);

	}
}
