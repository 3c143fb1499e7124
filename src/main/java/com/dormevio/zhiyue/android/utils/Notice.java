/*
 * Shows short or long toasts, skipping a null context or a blank message, and maps exceptions to
 * user-facing text. noticeException checks types in this order: network unusable, then HTTP
 * failure, then a parser error's own message, and finally a generic failure line.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import org.apache.http.HttpException;

/**
 * 给用户的提示（Toast）
 */
public class Notice {

	public static void notice(Context context, String message) {
		if (context == null || StringUtils.isBlank(message))
			return;
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void notice(Context context, int resId) {
		if (context == null)
			return;
		// The resource is looked up here, so a blank string resource is also dropped by the String
		// overload.
		notice(context, context.getString(resId));
	}

	public static void longNotice(Context context, String message) {
		if (context == null || StringUtils.isBlank(message))
			return;
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 按出错的种类给出提示
	 */
	public static void noticeException(Context context, Exception e) {
		notice(context, exceptionMessage(e));
	}

	static String exceptionMessage(Exception e) {
		if (e instanceof NetworkUnusableException)
			return "网络不可用，请检查网络设置";
		if (e instanceof HttpException)
			return "网络连接失败，请稍候再试";
		// Only parser errors with a non-blank message show that message; every other case falls
		// through to the generic line.
		if (e instanceof DataParserException && StringUtils.isNotBlank(e.getMessage()))
			return e.getMessage();
		return "操作失败，请稍候再试";
	}

	public static void notifyNetWorkUnusable(Context context) {
		notice(context, "网络不可用，请检查网络设置");
	}

	public static void notifyGetAppclipsFailed(Context context) {
		notice(context, "获取栏目失败，请稍候再试");
	}

	public static void notifyReadyToExit(Context context) {
		notice(context, "再按一次退出");
	}
}
