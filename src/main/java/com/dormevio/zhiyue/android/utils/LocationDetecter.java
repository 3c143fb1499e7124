/*
 * Reads the newest last-known fix from every enabled provider without requesting updates, and
 * caches it as "latitude,longitude" until a refresh is asked for. getCity is independent of the
 * cache: it extracts the city from a location string returned by the server.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取设备最近的位置，格式为 "纬度,经度"，随发帖、找附近的人提交给服务器
 */
public class LocationDetecter {

	private static final String TAG = "LocationDetecter";

	final LocationManager locationManager;
	final Context context;
	String loc;

	public LocationDetecter(LocationManager locationManager, Context context) {
		this.locationManager = locationManager;
		this.context = context;
	}

	/**
	 * @param refresh 是否重新取位置，否则用上次取到的
	 * @return "纬度,经度"，取不到时为 null
	 */
	public String detect(boolean refresh) {
		// A refresh that finds no fix keeps returning the previously cached string.
		if (loc != null && !refresh)
			return loc;
		Location location = lastKnownLocation();
		if (location != null)
			loc = location.getLatitude() + "," + location.getLongitude();
		return loc;
	}

	private Location lastKnownLocation() {
		if (locationManager == null)
			return null;
		Location best = null;
		try {
			// The newest fix by timestamp wins across providers. A missing permission stops the
			// scan, and whatever was found so far is kept.
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			Log.d(TAG, "no location permission");
		}
		return best;
	}

	/**
	 * 服务器返回的位置 "纬度,经度,城市" 里的城市；不是坐标时原样返回
	 */
	public static String getCity(String loc) {
		if (StringUtils.isBlank(loc))
			return null;
		String[] parts = loc.split(",", 3);
		// "30.1,120.2,Anytown" gives "Anytown", a bare "30.1,120.2" gives null, and any other text
		// comes back unchanged.
		if (parts.length == 3)
			return parts[2];
		if (parts.length == 2 && isNumber(parts[0]) && isNumber(parts[1]))
			return null;
		return loc;
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
