/*
 * Plays the device's default notification sound once.
 */
package com.dormevio.zhiyue.android.view.utils.notification;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 应用在前台收到消息时响一下系统通知音
 */
public class Ring {

	public static void ring(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// getRingtone may return null, so play is only called on a non-null result.
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
