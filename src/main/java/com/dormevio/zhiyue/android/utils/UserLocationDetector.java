/*
 * Requests one location. getLocation registers the shared listener for each enabled GPS or network
 * provider and arms a 20-second timeout on the main looper. Whichever comes first, a fix or the
 * timeout, goes through deliver. deliver unregisters everything, clears the callback and reports
 * exactly once. On timeout, the newer last-known fix of the two providers is reported, which may
 * be null. Calling destory directly cancels both the updates and the timeout, so no result is
 * reported.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 取一次当前位置：GPS 和网络哪个先有结果用哪个，超时后用最近一次的位置
 */
public class UserLocationDetector {

	private static final long TIMEOUT = 20000;

	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

	LocationManager locationManager;
	LocationResult locationResult;
	final Handler handler = new Handler(Looper.getMainLooper());

	public boolean getLocation(Context context, LocationResult result) {
		// Cancels any earlier request first, so a second call replaces the first instead of
		// leaving its listener registered.
		destory();
		locationResult = result;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null)
			return false;
		boolean started = false;
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
					started = true;
				}
			}
		} catch (SecurityException e) {
			started = false;
		}
		// Returns false when no provider is enabled, and no timeout is armed in that case.
		if (!started) {
			locationManager = null;
			return false;
		}
		handler.postDelayed(timeout, TIMEOUT);
		return true;
	}

	public void destory() {
		handler.removeCallbacks(timeout);
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
			locationManager = null;
		}
	}

	private void deliver(Location location) {
		LocationResult result = locationResult;
		// The callback is captured and then cleared, so a second delivery finds it null and
		// reports nothing.
		destory();
		locationResult = null;
		if (result != null)
			result.gotLocation(location);
	}

	final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			Location last = null;
			try {
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
					Location l = locationManager == null ? null : locationManager.getLastKnownLocation(provider);
					if (l != null && (last == null || l.getTime() > last.getTime()))
						last = l;
				}
			} catch (SecurityException e) {
			}
			deliver(last);
		}
	};

	final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
