/*
 * Opens SquareSplashActivity with an app id extra; getAppId reads it back through the same key on
 * the receiving side.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.square.SquareSplashActivity;

/**
 * 进入门户或地区下的子应用：先到子应用的启动页
 */
public class SquareSplashActivityFactory {

	private static final String KEY_APP_ID = "appId";

	public static void start(Context context, String appId) {
		Intent intent = new Intent(context, SquareSplashActivity.class);
		intent.putExtra(KEY_APP_ID, appId);
		context.startActivity(intent);
	}

	/**
	 * Null when the intent carries no app id extra, for example one not built by start.
	 */
	public static String getAppId(Intent intent) {
		return intent.getStringExtra(KEY_APP_ID);
	}
}
