/*
 * A started, non-bindable service that hands the message string from each start intent to the
 * application's shared MessageNotifyServiceImpl.
 */
package com.dormevio.zhiyue.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dormevio.zhiyue.android.ZhiyueApplication;

public class MessageNotifyService extends Service {

	public static final String KEY_MESSAGE = "message";

	MessageNotifyServiceImpl serviceImpl;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		
		
		// Fetched once here. Android calls onCreate before any onStart, so serviceImpl is set by
		// the time messages arrive.
		serviceImpl = application.getNoticeServiceImpl();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		
		// Android may deliver a null intent when it restarts the service, and such starts are
		// ignored.
		if(intent != null) {
			serviceImpl.start(intent.getStringExtra(KEY_MESSAGE));
		}
	}


}
