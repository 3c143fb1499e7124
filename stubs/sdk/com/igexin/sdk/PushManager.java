// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk).
// Plain stand-in: initialize starts no push service and nothing is delivered by itself; a push reaches the
// app as the host would deliver it, by sending its receiver the Getui broadcast (bundle "action" 10001
// with "taskid", "messageid", "payload", or 10002 with "clientid"). Feedback goes nowhere.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return false;
	}
}
