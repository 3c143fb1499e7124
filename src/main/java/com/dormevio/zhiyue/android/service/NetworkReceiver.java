/*
 * Listens for connectivity changes through one process-wide receiver: register creates it and
 * registers it once with the app context, and unresister unregisters it and clears the reference
 * so it can be registered again. On each broadcast, onReceive fetches the user feed on a new
 * thread. It does so only when setAppInuse has not marked the app as in use, an AppContext exists,
 * and the Wi-Fi-only setting is on with Wi-Fi connected.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 设置了“仅 Wi-Fi 时预取”后，连上 Wi-Fi 且应用不在前台时，在后台取回首页的最新内容
 */
public class NetworkReceiver extends BroadcastReceiver {

	private static final String TAG = "NetworkReceiver";

	/**
	 * Read on every broadcast; volatile so a change made on another thread is seen.
	 */
	static volatile boolean appInuse = false;
	static NetworkReceiver registered;

	public static void setAppInuse(boolean inuse) {
		appInuse = inuse;
	}

	public static synchronized void register(AppContext appContext) {
		if (registered == null) {
			registered = new NetworkReceiver();
			appContext.getContext().registerReceiver(registered,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	/**
	 * Unregisters through the application context; an IllegalArgumentException, as when the
	 * receiver is no longer registered, is logged and the reference is still cleared.
	 */
	public static synchronized void unresister(Context context) {
		if (registered != null) {
			try {
				context.getApplicationContext().unregisterReceiver(registered);
			} catch (IllegalArgumentException e) {
				Log.e(TAG, "unregister", e);
			}
			registered = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		AppContext appContext = application.getAppContext();
		if (appInuse || appContext == null) {
			return;
		}
		if (!appContext.getUserSettings().isGetMoreByWifi()
				|| !appContext.getSystemManager().isWifiConnected()) {
			return;
		}
		final ZhiyueModel zhiyueModel = appContext.getZhiyueModel();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					zhiyueModel.getUserFeedManager().getNewRemote(
							new ContentProviderTemplateMethod.ExcuteTrace());
					Log.d(TAG, "feed fetched on wifi");
				} catch (Exception e) {
					Log.e(TAG, "fetch feed on wifi", e);
				}
			}
		}).start();
	}
}
