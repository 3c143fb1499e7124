/*
 * Handles broadcasts from the igexin push SDK. Action 10001 carries a message: the task and
 * message ids are acknowledged, then the payload text is forwarded to MessageNotifyService. Action
 * 10002 delivers a client id, which is sent to the server under the same six-hour rule as the
 * Baidu receiver. A missing bundle or payload is reported through UserClickCommiter.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.igexin.sdk.PushManager;

import java.util.Calendar;

public class MessageBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "MessageBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		String packageName = context.getPackageName();
		Bundle bundle = intent.getExtras();
		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();

		// With no extras the broadcast is only reported, and stopUnusedPush is not called.
		if (bundle == null) {
			UserClickCommiter committer = new UserClickCommiter(app);
			committer.commitMessageNofity("unknown", "",
					UserClickCommiter.MessageProcessResult.NULL_BUNDLE);

		} else {
			// getInt returns 0 when "action" is absent, which falls to the default branch.
			Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));

			Log.d(TAG, "packageName = " + packageName);

			app.stopUnusedPush();

			switch (bundle.getInt("action")) {
			case 10001:
				// 获取透传数据
				String taskid = bundle.getString("taskid");
				String messageid = bundle.getString("messageid");

				// 第三方回执调用接口
				PushManager.getInstance().sendFeedbackMessage(
						context, taskid, messageid, 90001);

				byte[] payload = bundle.getByteArray("payload");

				if (payload != null) {
					// The bytes are decoded with the platform default charset.
					String data = new String(payload);
					Log.d(TAG, "Got Payload:" + data);
					context.startService(new Intent(context, MessageNotifyService.class).putExtra(
							MessageNotifyService.KEY_MESSAGE, String.copyValueOf(data.toCharArray())));

				} else {
					UserClickCommiter committer = new UserClickCommiter(app);
					committer
							.commitMessageNofity("unknown", "",
									UserClickCommiter.MessageProcessResult.NULL_BUNDLE_PAYLOAD);
				}

				break;

			case 10002:
				// 获取ClientID(CID)
				String cid = bundle.getString("clientid");

				if (cid != null) {
					Log.p(TAG, "c" + cid + "a");
				}

				final long compareNow = 6 * 60 * 60 * 1000;
				Calendar now = Calendar.getInstance();
				long nowInMilli = now.getTimeInMillis();

				long lastCidCommitTime = app.getBaseUserSettings()
						.getLastCidCommiteTime();

				app.getBaseUserSettings().getLastCid();
				// Skips the commit only when the stored id matches and the last send was at most
				// six hours ago. For example, the same id sent exactly six hours ago is skipped,
				// and one sent six hours and one minute ago is sent again.
				if (!(app.getBaseUserSettings().getLastCid().equals(cid) && nowInMilli
						- lastCidCommitTime <= compareNow)) {
					commitClientId(app.getBaseZhiyueModel(), cid);

					// Saved as soon as the commit is scheduled, not after it succeeds.
					app.getBaseUserSettings().setLastCid(cid);
					app.getBaseUserSettings().setLastCidCommiteTime(nowInMilli);
				}
				break;

			default:
				break;
			}
		}
	}

	MessageNotifyServiceImpl getNotifyService(Context context) {
		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();

		return app.getNoticeServiceImpl();

	}

	private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Passes null as the second argument, where the Baidu receiver passes "1".
					// Exceptions are swallowed.
					zhiyueModel.commitToken(cid, null);
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();
	}
}
