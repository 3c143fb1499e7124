/*
 * Forwards analytics calls to MobclickAgent, skipping those whose Context is null. Timed events
 * are kept locally. onEventBegin records a start time under the key eventId/label, and the
 * matching onEventEnd removes it and sends one value event carrying the elapsed whole seconds.
 */
package com.dormevio.zhiyue.android.utils.trace;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计事件交给友盟统计（MobclickAgent）。
 * 友盟 6.0.1 不再有在线参数、发送策略、自动定位和成对的开始/结束事件：
 * 在线参数一律取不到，发送策略和定位由友盟自己决定，开始/结束事件在本地计时后作为带时长的事件发送。
 */
class EventTrace {

	/**
	 * Guarded by its own lock, since begin and end may come from different threads. An entry stays
	 * until its matching end call.
	 */
	private static final Map<String, Long> beginTimes = new HashMap<String, Long>();

	static String getConfigParams(Context context, String key) {
		return null;
	}

	static void setAutoLocation(boolean mode) {
	}

	static void setReportPolicy(Context context, int policy) {
	}

	static void updateOnlineConf(Context context) {
	}

	static void setDebugModel(boolean enabled) {
		MobclickAgent.setDebugMode(enabled);
	}

	static void setActivityDurationTrack(boolean enabled) {
		MobclickAgent.openActivityDurationTrack(enabled);
	}

	static void onResume(Context context) {
		if (context != null)
			MobclickAgent.onResume(context);
	}

	static void onPause(Context context) {
		if (context != null)
			MobclickAgent.onPause(context);
	}

	static void registerExceptionFeedback(Context context) {
		MobclickAgent.setCatchUncaughtExceptions(true);
	}

	static void reportError(Context context, Throwable e) {
		if (context != null)
			MobclickAgent.reportError(context, e);
	}

	static void onEvent(Context context, String eventId) {
		if (context != null)
			MobclickAgent.onEvent(context, eventId);
	}

	static void onEvent(Context context, String eventId, String label) {
		if (context != null)
			MobclickAgent.onEvent(context, eventId, label);
	}

	static void onEventBegin(Context context, String eventId) {
		onEventBegin(context, eventId, "");
	}

	static void onEventBegin(Context context, String eventId, String label) {
		synchronized (beginTimes) {
			// A second begin with the same id and label overwrites the earlier start time.
			beginTimes.put(eventId + "/" + label, System.currentTimeMillis());
		}
	}

	static void onEventEnd(Context context, String eventId) {
		onEventEnd(context, eventId, "");
	}

	static void onEventEnd(Context context, String eventId, String label) {
		Long begin;
		synchronized (beginTimes) {
			begin = beginTimes.remove(eventId + "/" + label);
		}
		// An end with no matching begin sends nothing. The entry is removed even when context is
		// null.
		if (begin == null || context == null)
			return;
		Map<String, String> map = new HashMap<String, String>(1);
		map.put("label", label);
		// Elapsed time is truncated to whole seconds: a begin at 1000 ms and an end at 3500 ms
		// send 2.
		MobclickAgent.onEventValue(context, eventId, map, (int) ((System.currentTimeMillis() - begin) / 1000));
	}
}
