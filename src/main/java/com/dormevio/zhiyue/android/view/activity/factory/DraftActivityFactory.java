/*
 * Opens the draft box and builds the broadcast Intent that carries the draft UI update action,
 * with no component or extras set.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.DraftActivity;

/**
 * 草稿箱：打开草稿箱，以及草稿上传状态变化时通知草稿箱刷新的广播
 */
public class DraftActivityFactory {

	public static final String ACTION_UI_UPDATE = "post.intent.action.UiUpdateService";

	public static void start(Context context) {
		context.startActivity(new Intent(context, DraftActivity.class));
	}

	public static Intent buildReceiverIntent() {
		return new Intent(ACTION_UI_UPDATE);
	}
}
