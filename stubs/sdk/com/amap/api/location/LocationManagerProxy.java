// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location).
// Locating is the device's job, so this hands on to Android's LocationManager (which a test feeds through
// Robolectric's ShadowLocationManager). AMap's own provider "lbs" (network location, with GPS when
// setGpsEnable(true)) maps to Android's network provider, plus the GPS provider when GPS is enabled;
// any other name is passed on as it is.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	static final String LBS = "lbs";

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext().getSystemService(
				Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public boolean isProviderEnabled(String provider) {
		for (String p : providers(provider)) {
			if (locationManager.isProviderEnabled(p)) {
				return true;
			}
		}
		return false;
	}

	/** The newest position the providers know, or null. */
	public AMapLocation getLastKnownLocation(String provider) {
		Location newest = null;
		for (String p : providers(provider)) {
			Location location = locationManager.getLastKnownLocation(p);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest == null ? null : new AMapLocation(newest);
	}

	/** Reports on the main thread; asking again with the same listener replaces the earlier request. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		listeners.put(listener, forward);
		for (String p : providers(provider)) {
			if (locationManager.getProvider(p) != null) {
				locationManager.requestLocationUpdates(p, minTime, minDistance, forward, Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			locationManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : listeners.values()) {
			locationManager.removeUpdates(forward);
		}
		listeners.clear();
	}

	private List<String> providers(String provider) {
		List<String> result = new ArrayList<String>();
		if (LBS.equals(provider)) {
			result.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				result.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			result.add(provider);
		}
		return result;
	}
}
