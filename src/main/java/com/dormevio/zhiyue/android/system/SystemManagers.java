/*
 * Wraps an Android Context to give the app device facts: system service handles, network state,
 * screen and text metrics, version info, storage directories and a persistent device id. The
 * constructor caches the service managers and display metrics and records external-storage state
 * once, and the cache and subdirectory helpers rely on those flags. The directory helpers all
 * derive from getAppCacheDir, so the storage choice made there decides where every subfolder
 * lives. calcDeviceId reads and writes the id through the UserSettings passed in, trying several
 * hardware and system sources in a fixed order.
 */
package com.dormevio.zhiyue.android.system;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class SystemManagers {
	/**
	 * Both flags are set only by checkExternalStorage during construction, so later mount changes
	 * are not seen; with a null context they stay false.
	 */
	private boolean mExternalStorageAvailable = false;
	private boolean mExternalStorageWriteable = false;
	final UserSettings userSettings;
	final Context context;
	String appId;
	DisplayMetrics displayMetrics;
	TelephonyManager telephony;
	WifiManager wifi;
	ConnectivityManager connectivity;
	LocationManager locationManager;
	final static String TAG = "SystemManagers";

	public SystemManagers(Context context, UserSettings userSettings,
			String appId) {
		// With a null context only these three fields are set, and every cached manager and
		// displayMetrics stays null.
		this.context = context;
		this.userSettings = userSettings;
		this.appId = appId;
		if (context != null) {
			displayMetrics = new DisplayMetrics();
			telephony = (TelephonyManager) getManager(Context.TELEPHONY_SERVICE);
			wifi = (WifiManager) getManager(Context.WIFI_SERVICE);
			connectivity = (ConnectivityManager) getManager(Context.CONNECTIVITY_SERVICE);
			locationManager = (LocationManager) getManager(Context.LOCATION_SERVICE);
			manager = (WindowManager) getManager(Context.WINDOW_SERVICE);
			// Fills the metrics once; getDisplayMetrics returns this snapshot rather than
			// re-reading the display.
			manager.getDefaultDisplay().getMetrics(displayMetrics);
			if (context != null) {
				checkExternalStorage();
			}
		}
	}

	public NotificationManager getNotificationManager() {
		return (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	private void checkExternalStorage() {
		// Mounted gives readable and writable, mounted read-only gives readable only, and any
		// other state gives neither.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
	}

	public String getMacAddress() {
		WifiInfo info = this.getWifiManager().getConnectionInfo();
		if (info == null) {
			// An empty string rather than null is returned when there is no connection info.
			return "";
		}
		return info.getMacAddress();
	}

	public boolean isWifiConnected() {
		State s = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		return s.equals(State.CONNECTED);
	}

	public LocationManager getLocationManager() {
		return locationManager;
	}

	public boolean netWorkable() {
		NetworkInfo netInfo = this.getConnectivityManager()
				.getActiveNetworkInfo();
		// True only when there is an active network that is both available and connected; a null
		// active network counts as offline.
		if ((netInfo != null) && (netInfo.isAvailable())
				&& (netInfo.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	public TelephonyManager getTelephonyManager() {
		return telephony;
	}

	public WifiManager getWifiManager() {

		return wifi;
	}

	public ConnectivityManager getConnectivityManager() {
		return connectivity;
	}

	public int getVerCode() {
		return getVerCode(context);
	}

	public static int getVerCode(Context context) {
		// Stays -1 when the package name is blank or the package lookup fails.
		int verCode = -1;
		try {
			String pn = context.getPackageName();
			if (StringUtils.isNotBlank(pn)) {
				verCode = context.getPackageManager().getPackageInfo(pn, 0).versionCode;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	public String getVerName() {
		return getVerName(context);
	}

	public static String getVerName(Context context) {
		// Stays empty when the package name is blank or the lookup fails.
		String verName = "";
		try {
			String pn = context.getPackageName();
			if (StringUtils.isNotBlank(pn)) {
				verName = context.getPackageManager().getPackageInfo(pn, 0).versionName;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	public boolean is3GConnected() {
		boolean boo = false;
		// 已接入网络
		NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
		if (netWorkInfo != null && netWorkInfo.isAvailable()) {
			// 网络有效
			// 移动网络
			if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 是3G，是如下几种之一
				if (netWorkInfo.isConnected()) {
					int subType = netWorkInfo.getSubtype();
					// Only these four mobile subtypes count, so a connected mobile link of any
					// other subtype returns false.
					if (subType == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
							|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
							|| subType == TelephonyManager.NETWORK_TYPE_UMTS) {
						boo = true;
					}
				}
			}
		}
		return boo;
	}

	public Object getManager(String key) {
		if (context != null) {
			return context.getSystemService(key);
		}
		return null;
	}

	WindowManager manager;

	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
		WindowManager m = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		m.getDefaultDisplay().getMetrics(dmDisplayMetrics);
		return dmDisplayMetrics;
	}

	public synchronized File getAppCacheDir() {
		   File cacheDir=null;
	       // External storage is used only when it is both mounted and writable; the subfolder
	       // name ends with appId, giving each app id its own cache root.
	       if(mExternalStorageAvailable&&mExternalStorageWriteable){
	   	          cacheDir = Environment.getExternalStoragePublicDirectory("cutt");
	   	          cacheDir= new File(cacheDir,
	   	    				"com.dormevio.zhiyue.android.app" + appId);
	       }else{
	    	   cacheDir= context.getCacheDir();
	       }
		if (cacheDir != null) {
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			} else {
				// A regular file sitting at the cache path is deleted and replaced by a directory
				// of the same name.
				if (!cacheDir.isDirectory()) {
					cacheDir.delete();
					cacheDir.mkdirs();
				}
			}
		}

		return cacheDir;
	}

	public long getAppCacheUsageSize() {
		return FileUtils.getLength(getAppCacheDir());
	}

	public File getAppGalleryDir() {
		return getDir(AppSettings.CONTRIB_GALLERY_DIR);
	}

	public File getAppImageDir() {
		return getDir(".images");
	}

	public File getAppAudioDir() {
		return getDir("audios");
	}

	public File getDownloadDir() {
		return getDir("download");
	}

	public Context getContext() {
		return context;
	}

	private synchronized File getDir(String dir) {
		// Every named subfolder is created under whichever root getAppCacheDir chose; both methods
		// are synchronized on this object, and the nested call is allowed because Java monitors
		// are reentrant.
		File d = getAppCacheDir();
		if (d != null) {
			d = new File(d, dir);
			if (!d.exists()) {
				d.mkdirs();
			}
		}
		return d;
	}

	public int getStatBarHeight() {
		int height;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection, then
			// resolves it to pixels for this device.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			height = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback is 25dp rounded up, e.g. density 1.5 gives ceil(37.5) = 38 pixels.
			height = (int) Math.ceil(25 * displayMetrics.density);
		}
		return height;
	}

	public int getUserFrameHeight() {
		// Usable height is the screen height, adjusted by fixScreenHeightPixel, minus the status
		// bar.
		int height = fixScreenHeightPixel(context, displayMetrics.heightPixels)
				- getStatBarHeight();
		return height;
	}

	public int getDimensionPixelSize(int resid) {
		return context.getResources().getDimensionPixelSize(resid);
	}

	public static int getDimensionPixelSize(Context context, int resid) {
		return context.getResources().getDimensionPixelSize(resid);
	}

	public static int getTextHeight(String text, float size, int color) {
		Paint p = new Paint();
		p.setTextSize(size);
		p.setColor(color);
		p.measureText(text);
		Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
		// Height spans top to bottom plus leading; with top -30, bottom 8 and leading 0 this gives
		// 38. The measureText result above is not used.
		int textHeight = fontMetrics.bottom - fontMetrics.top
				+ fontMetrics.leading;
		return textHeight;
	}

	public static int getTextLength(String text, int size, int color) {
		Paint p = new Paint();
		p.setTextSize(size);
		p.setColor(color);
		return (int) p.measureText(text);
	}

	public static boolean intentCanBeHandled(Context context, Intent i) {
		List<ResolveInfo> l = context.getPackageManager()
				.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
		if (l != null && l.size() > 0)
			return true;
		else
			return false;
	}

	public static int sdkVersion() {
		int ver;
		try {
			// An SDK string that does not parse as an integer yields -1.
			ver = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			ver = -1;
		}
		return ver;
	}

	/**
	 * Flyme 2 及以上系统，屏幕高度减去 48dp
	 */
	public static int fixScreenHeightPixel(Context context, int height) {
		if (Build.DISPLAY.contains("Flyme")) {
			try {
				// For a display string such as "X 2.1.0", the second space-separated token is
				// "2.1.0", its first dot part is "2", and major version 2 triggers the 48dp
				// reduction. A string with fewer tokens throws and leaves the height unchanged.
				String backup = Build.DISPLAY.trim().split(" ")[1],
						pureNum = backup.split("\\.")[0];
				int majorVersion = Integer.parseInt(pureNum);
				if (majorVersion >= 2)
					height -= DensityUtil.dp2px(context, 48);
			} catch (Exception e) {
			}
		}
		return height;
	}

	public UserSettings getUserSettings() {
		return userSettings;
	}

	public static String getSerialNumber() {
		String serial = null;
		try {
			Class<?> s = Class.forName("android.os.SystemProperties");
			// Reads the ro.serialno system property by reflection; any failure leaves the result
			// null.
			Method get = s.getMethod("get", new Class<?>[] { String.class });
			serial = (String) get.invoke(s, new Object[] { "ro.serialno" });
		} catch (Exception ex) {
		}
		return serial;
	}

	private final static String errorDeviceId = "errorDeviceId", errorDeviceId2 = "DeviceId";

	public String calcDeviceId() {

		// errorDeviceId is passed as the default, so when nothing is stored the value fails
		// invalidDeviceId and a new id is computed.
		String deviceId = getUserSettings().getDeviceId(errorDeviceId);
		if (invalidDeviceId(deviceId)) {
			deviceId = null;
			TelephonyManager tm = getTelephonyManager();
			if (tm != null) {
				// Sources are tried in order: telephony id, serial number, ANDROID_ID, MAC address
				// without colons, and finally a random 32-character hex UUID, stopping at the
				// first that passes invalidDeviceId.
				deviceId = tm.getDeviceId();
			}

			if (invalidDeviceId(deviceId)) {
				deviceId = getSerialNumber();
			}
			if (invalidDeviceId(deviceId)) {
				deviceId = Settings.Secure.getString(
						context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			if (invalidDeviceId(deviceId)) {
				deviceId = trimMacAddress(getMacAddress());
			}
			if (invalidDeviceId(deviceId)) {
				deviceId = UUID.randomUUID().toString().replace("-", "");
			}

			// Only a newly computed id is saved; a valid stored id is returned without writing.
			userSettings.setDeviceId(deviceId);
		}

		return deviceId;
	}

	private String trimMacAddress(String macAddress) {
		if (macAddress == null)
			return null;
		// For example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", which is long enough to pass the
		// length check.
		return macAddress.replace(":", "");
	}

	private static boolean invalidDeviceId(String deviceId) {
		if (deviceId == null) {
			return true;
		}
		// 太短，不用
		if (deviceId.length() < 8) {
			// Ids under 8 characters are rejected, e.g. "1234567".
			return true;
		}
		// 已知错误id
		if (deviceId.equals(errorDeviceId) || deviceId.equals(errorDeviceId2)) {
			return true;
		}
		// 以unknow开头的，全部不用
		if (deviceId.indexOf("unknow") == 0) {
			return true;
		}
		// 只由首字符和0构成的，不用
		char ch = deviceId.charAt(0);
		for (int j = 0; j < deviceId.length(); j++) {
			if (deviceId.charAt(j) != '0' && deviceId.charAt(j) != ch) {
				return false;
			}
		}
		return true;
	}
	
	public static String getPortalDeviceId(String portalAppId, String deviceId) {
		// For app id "12" and device id "abc" this gives "P_12_abc".
		return "P_" + portalAppId + "_" + deviceId;
	}
	
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Returns null for a null context or key, a package lookup failure, missing metadata, or a
		// key that has no string value.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {

		}
		return apiKey;
	}

}
