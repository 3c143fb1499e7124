/*
 * Posts user-facing alerts for the current user, whose id comes from UserSettings. Two methods
 * build a status-bar notification that opens the app through an intent from SplashActivityFactory.
 * A third only plays sound and vibration while the app is in use. Each method checks that user's
 * "sound" and "shock" settings before ringing or vibrating, and the status-bar methods also skip
 * both in night mode. notify uses the system default sound, while orderNotify uses a bundled raw
 * sound resource.
 */
package com.dormevio.zhiyue.android.view.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;

public class ZhiyueNotification {

    public static void notify(Context context, UserSettings userSettings,
            NoticeType type, int noticeId, String name, String title, String body,
            String url, boolean isNightMode) {

        // body also serves as the ticker text shown briefly when the notification arrives.
        Notification n = new Notification(R.drawable.ic_launcher, body, System.currentTimeMillis());
        // Assigning rather than OR-ing makes auto-cancel the only flag, so the notification is
        // removed once the user taps it.
        n.flags = Notification.FLAG_AUTO_CANCEL;

        String userId = userSettings.getUserId();
        Log.d(ZhiyueNotification.class.getSimpleName(), "userId = " + userId);

        // Sound needs both conditions: when isNightMode is true the setting is not even read, and
        // the notification stays silent.
        if (!isNightMode && userSettings.getBoolNoticeSetting(userId, "sound")) {
            n.defaults = Notification.DEFAULT_SOUND;
            Log.d(ZhiyueNotification.class.getSimpleName(), "SOUND");
        } else {
            Log.d(ZhiyueNotification.class.getSimpleName(), "NOT SOUND");
        }

        if (!isNightMode && userSettings.getBoolNoticeSetting(userId, "shock")) {
            // Android reads this pattern as alternating off/on durations in milliseconds: wait
            // 100, vibrate 250, pause 100, vibrate 500.
            n.vibrate = new long[] {
                    100, 250, 100, 500
            };
            Log.d(ZhiyueNotification.class.getSimpleName(), "VIBRATE");
        } else {
            Log.d(ZhiyueNotification.class.getSimpleName(), "NOT VIBRATE");
        }

        Intent intent = SplashActivityFactory.buildIntentFromNotify(context, url, type, noticeId);
        // noticeId is the request code, so notifications with different ids keep separate pending
        // intents. FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same
        // id, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent pi = PendingIntent.getActivity(context, noticeId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(context, title, body, pi);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The name tag and noticeId together identify the notification, so posting again with the
        // same pair replaces the earlier one instead of adding another.
        nm.notify(name, noticeId, n);
    }

    /**
     * Unlike notify, this method makes no night-mode check and posts nothing; it gives only
     * immediate feedback.
     */
    public static void notifyInApp(Context context, UserSettings userSettings) {
        String userId = userSettings.getUserId();
        Log.d(ZhiyueNotification.class.getSimpleName(), "userId = " + userId);

        if (userSettings.getBoolNoticeSetting(userId, "sound")) {
            Ring.ring(context);
            Log.d(ZhiyueNotification.class.getSimpleName(), "SOUND");
        } else {
            Log.d(ZhiyueNotification.class.getSimpleName(), "NOT SOUND");
        }

        if (userSettings.getBoolNoticeSetting(userId, "shock")) {
            // Gives a single 100 ms pulse instead of the pattern used for status-bar
            // notifications.
            vibrate(context, 100);
            Log.d(ZhiyueNotification.class.getSimpleName(), "VIBRATE");
        } else {
            Log.d(ZhiyueNotification.class.getSimpleName(), "NOT VIBRATE");
        }
    }

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void orderNotify(Context context, UserSettings userSettings,
            NoticeType type, int noticeId, String name, String title, String body,
            String url, boolean isNightMode) {
        Notification n = new Notification(R.drawable.ic_launcher, body, System.currentTimeMillis());
        n.flags = Notification.FLAG_AUTO_CANCEL;

        String userId = userSettings.getUserId();
        Log.d(ZhiyueNotification.class.getSimpleName(), "userId = " + userId);

        if (!isNightMode && userSettings.getBoolNoticeSetting(userId, "sound")) {
            // Precondition: context must be the ZhiyueApplication instance itself, or this cast
            // throws ClassCastException; only its package name is used.
            ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context;
            // /raw/order_notice
            n.sound = Uri.parse("android.resource://" + zhiyueApplication.getPackageName()
                    + "/" + R.raw.order_notice);
            Log.d(ZhiyueNotification.class.getSimpleName(), "SOUND");
        } else {
            Log.d(ZhiyueNotification.class.getSimpleName(), "NOT SOUND");
        }

        if (!isNightMode && userSettings.getBoolNoticeSetting(userId, "shock")) {
            n.vibrate = new long[] {
                    100, 250, 100, 500
            };
            Log.d(ZhiyueNotification.class.getSimpleName(), "VIBRATE");
        } else {
            Log.d(ZhiyueNotification.class.getSimpleName(), "NOT VIBRATE");
        }

        Intent intent = SplashActivityFactory.buildIntentFromNotify(context, url, type, noticeId);
        PendingIntent pi = PendingIntent.getActivity(context, noticeId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(context, title, body, pi);

        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(name, noticeId, n);
    }
}
