/*
 * Sends badge requests as in-app broadcasts carrying the type name, type id and count; the badge
 * receiver routes each one to the matching refreshables.
 */
package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.content.Intent;

/**
 * 发出角标更新请求（如上传失败的草稿数），由应用的角标接收器转给登记过的 BadgeRefreshable
 */
public class BadgeRequestFactory {

	public static final String ACTION_BADGE_REQUEST = "com.dormevio.zhiyue.android.BADGE_REQUEST";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TYPE_ID = "typeId";
	public static final String KEY_COUNT = "count";

	public enum Type {
		draft
	}

	public static void sendBadge(Context context, int count, Type type) {
		// Without an id the request uses "-1", so listeners must register with that id to receive
		// it.
		sendBadge(context, count, type, "-1");
	}

	public static void sendBadge(Context context, int count, Type type, String typeId) {
		Intent intent = new Intent(ACTION_BADGE_REQUEST);
		// Restricting the broadcast to this package keeps it away from other apps' receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra(KEY_TYPE, type.name());
		intent.putExtra(KEY_TYPE_ID, typeId);
		intent.putExtra(KEY_COUNT, count);
		context.sendBroadcast(intent);
	}
}
