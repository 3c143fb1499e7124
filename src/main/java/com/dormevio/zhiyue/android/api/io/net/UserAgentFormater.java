/*
 * Builds the User-Agent text from app id, version, and the device's Android release and model.
 */
package com.dormevio.zhiyue.android.api.io.net;

import android.os.Build;

/**
 * 请求头里的 User-Agent：应用 id、版本和设备信息
 */
public class UserAgentFormater {

	public static String format(String app, String ver) {
		return "Zhiyue/" + ver + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; app " + app + ")";
	}
}
