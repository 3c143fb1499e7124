// Stand-in for Baidu push's PushManager (com.baidu.android.pushservice, shipped with the Baidu Frontia SDK).
// Plain stand-in: no push service runs, so starting, stopping and enabling LBS push do nothing, and no
// bind result or message comes back by itself. A push is delivered as the host would deliver it: by
// sending the app's FrontiaPushMessageReceiver its broadcast.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void stopWork(Context context) {
	}

	public static void enableLbs(Context context) {
	}
}
