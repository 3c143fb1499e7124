/*
 * Builds and launches intents for the in-app browser, and offers getters for the same extras.
 * buildIntent and the getters share one set of keys, and the getters' defaults apply when an
 * intent lacks a key.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;

public class InternalBrowserFactory {

	private static final String KEY_URL = "url";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SCALE = "scale";
	private static final String KEY_ENABLE_FOOTER = "enable_footer";
	private static final String KEY_COLUMN_ID = "column_id";
	private static final String KEY_ENABLE_COOKIE = "enable_cookie";

	public static String getInputUrl(Intent intent) {
		return intent.getStringExtra(KEY_URL);
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	/**
	 * Reads the startFromOuside flag, which buildIntent stores under this key; false when absent.
	 */
	public static boolean getInputScale(Intent intent) {
		return intent.getBooleanExtra(KEY_SCALE, false);
	}

	public static boolean getInputEnableCookie(Intent intent) {
		// Cookies stay enabled when the extra is missing.
		return intent.getBooleanExtra(KEY_ENABLE_COOKIE, true);
	}

	public static boolean getInputEnableFooter(Intent intent) {
		return intent.getBooleanExtra(KEY_ENABLE_FOOTER, false);
	}

	/**
	 * Returns the column id, or null when buildIntent was given a blank one, because a blank id is
	 * not stored.
	 */
	public static String getInputIsColumn(Intent intent) {
		return intent.getStringExtra(KEY_COLUMN_ID);
	}

	public static void start(Context from, String url, String title) {
		// This overload takes url then title and swaps them for the longer overload. It also turns
		// the footer and cookies on and passes no extra parameters.
		start(from, title, url, false, true, null, true);
	}

	public static void start(Context from, String title, String url,
			boolean startFromOuside, boolean enableNavFooter, String params,
			boolean enableCookie) {
		Intent intent = buildIntent(from, title, url, startFromOuside,
				enableNavFooter, params, null, enableCookie, false);
		from.startActivity(intent);
	}
	
	public static void startForResult(Activity from, String title, String url,int requestCode
			,boolean enableCookie) {
		// Opens the browser with no navigation footer and no extra parameters, and the result
		// comes back under requestCode.
		Intent intent = buildIntent(from, title, url, false,
				false, null, null, enableCookie, false);
		from.startActivityForResult(intent,requestCode);
	}

	public static void start(Context from, String title, String url,
			boolean startFromOuside, boolean enableNavFooter, String params,
			String columnId, boolean enableCookie, boolean useLocal) {
		from.startActivity(buildIntent(from, title, url, startFromOuside,
				enableNavFooter, params, columnId, enableCookie, useLocal));
	}

	public static Intent buildIntent(Context from, String title, String url,
			boolean startFromOuside, boolean enableNavFooter, String params,
			String columnId, boolean enableCookie, boolean useLocal) {
		// 在url里追加相关参数
		if (StringUtils.isNotBlank(params) && !useLocal) {
			if (url.contains("?"))
				url += "&" + params;
			else
				url += "?" + params;
		}

		Intent intentBrower = new Intent(from, InternalBrowser.class);
		intentBrower.putExtra(KEY_URL, url);
		intentBrower.putExtra(KEY_TITLE, title);
		intentBrower.putExtra(KEY_SCALE, startFromOuside);
		intentBrower.putExtra(KEY_ENABLE_FOOTER, enableNavFooter);
		intentBrower.putExtra(KEY_ENABLE_COOKIE, enableCookie);

		if (StringUtils.isNotBlank(columnId))
			intentBrower.putExtra(KEY_COLUMN_ID, columnId);

		return intentBrower;
	}
}
