/*
 * Starts navigation to a named point, preferring an installed map app and falling back to a
 * route-planning web page in the in-app browser. The getters read position extras from an intent
 * and give 0 for absent coordinates.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;

import java.io.File;

public class MapNavigationFactory {

	private static final String POSITION_LAT = "POSITION_LAT";
	private static final String POSITION_LNG = "POSITION_LNG";
	private static final String POSITION_NAME = "POSITION_NAME";

	private static final String gaodePackage = "com.autonavi.minimap";
	private static final String gaodePathPlanUri = "http://mo.amap.com/?from=%1$s,%2$s(%3$s)&to=%4$s,%5$s(%6$s)&type=0&opt=1&dev=1";

	public static String getPositionName(Intent intent) {
		return intent.getStringExtra(POSITION_NAME);
	}

	public static double getPositionLat(Intent intent) {
		return intent.getDoubleExtra(POSITION_LAT, 0);
	}

	public static double getPositionLng(Intent intent) {
		return intent.getDoubleExtra(POSITION_LNG, 0);
	}

	public static void start(Context from, double myLat, double myLng,
			String posName, double posLat, double posLng) {
		// The app path needs only the destination. The current position is used only by the web
		// fallback, which also runs if building or starting the app intent throws.
		if (isInstallByRead(gaodePackage)) {
			try {
				Intent intent = buildIntentForGaoDe(posName, posLat, posLng);
				if (intent != null) {
					from.startActivity(intent);
				}
			} catch (Exception e) {
				startWebNav(from, myLat, myLng, posName, posLat, posLng);
			}
		} else {
			startWebNav(from, myLat, myLng, posName, posLat, posLng);
		}
	}

	public static void startWebNav(Context from, double myLat, double myLng,
			String posName, double posLat, double posLng) {
		// A latitude or longitude of exactly zero counts as having no current position: for (0,
		// 121.5) the user sees a notice and no page opens.
		if (!isPositionValid(myLat, myLng))
			Notice.notice(from, R.string.sp_map_path_my_position_lost);
		else {
			startGaodePathPlanUri(from, myLat, myLng, posName, posLat, posLng);
		}
	}

	private static boolean isPositionValid(double myLat, double myLng) {
		return myLat != 0 && myLng != 0;
	}

	/**
	 * 通过在/data/data目录下检查是否有这个应用的数据目录来判断应用是否安装
	 * */
	private static boolean isInstallByRead(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	private static Intent buildIntentForGaoDe(String posName, double posLat,
			double posLng) {
		// The destination name and the decimal-string latitude and longitude go into the URI's
		// query, and setPackage below limits the intent to that one map app.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("androidamap://viewMap?poiname=" + posName + "&lat="
						+ Double.toString(posLat) + "&lon="
						+ Double.toString(posLng) + "&dev=0"));
		intent.setPackage(gaodePackage);
		return intent;
	}

	/**
	 * path planning uri
	 */
	private static void startGaodePathPlanUri(Context from, double myLat,
			double myLng, String posName, double posLat, double posLng) {
		// The format slots take, in order, current latitude, current longitude, a localized label
		// for the current position, destination latitude, destination longitude and the
		// destination name. The page opens under a localized route-planning title.
		InternalBrowserFactory.start(from, String.format(gaodePathPlanUri,
				Double.toString(myLat), Double.toString(myLng),
				from.getString(R.string.sp_map_my_position),
				Double.toString(posLat), Double.toString(posLng), posName),
				from.getString(R.string.sp_map_path_plan));
	}
}
