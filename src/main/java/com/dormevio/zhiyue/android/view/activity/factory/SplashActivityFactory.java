/*
 * Builds intents that reopen SplashActivity either for a saved draft or for a tapped push notice,
 * and reads the notice and draft extras back when the screen starts.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

public class SplashActivityFactory {
	public static final String KEY_DRAFT = "draft";
	public static final String KEY_NOTICETYPE = "noticeType";
	public static final String KEY_NOTICEJSON = "noticeJson"; // 推送的内容本身，以json格式
	public static final String KEY_NOTICEID = "noticeId";

	/**
	 * 构造Intent, 打开SplashActivity并带上草稿的类名
	 */
	public static Intent buildIntentFromDraft(Context context, Draft draft) {
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		// The key's own name is stored as a marker value, so getDraft returns non-null only for
		// draft intents; the draft's class name goes under the literal key clazz, which has no
		// getter here.
		notificationIntent.putExtra(KEY_DRAFT, KEY_DRAFT);
		notificationIntent.putExtra("clazz", draft.getClass().getName());

		// FLAG_ACTIVITY_CLEAR_TOP reuses a SplashActivity already in the task and closes the
		// activities above it.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return notificationIntent;
	}

	public static Intent buildIntentFromNotify(Context context, String body,
			NoticeType noticeType, int noticeId) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.putExtra(KEY_NOTICEJSON, body);
		// The type is sent as its toString text, so getNoticeType returns a String, not a
		// NoticeType.
		intent.putExtra(KEY_NOTICETYPE, noticeType.toString());
		intent.putExtra(KEY_NOTICEID, noticeId);

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static String getNoticeType(Intent intent) {
		return intent.getStringExtra(KEY_NOTICETYPE);
	}

	public static String getDraft(Intent intent) {
		return intent.getStringExtra(KEY_DRAFT);
	}

	public static String getNoticeJson(Intent intent) {
		return intent.getStringExtra(KEY_NOTICEJSON);
	}

	public static int getNoticeId(Intent intent) {
		// 0 stands for a missing notice id.
		return intent.getIntExtra(KEY_NOTICEID, 0);
	}
}
