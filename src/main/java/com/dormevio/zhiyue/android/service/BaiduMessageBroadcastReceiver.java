/*
 * Handles Baidu push callbacks. A successful bind builds a client id from the channel and user ids
 * and sends it to the server off the main thread when it differs from the stored id or the last
 * send is over six hours old. A successful unbind clears the stored id. Each non-blank message is
 * parsed as a PushVO. Known notice types for app ids this app handles go as raw text to
 * MessageNotifyService, and messages for other app ids are reported as ignored. The tag and
 * notification-click callbacks do nothing.
 */
package com.dormevio.zhiyue.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;

import java.util.Calendar;
import java.util.List;

public class BaiduMessageBroadcastReceiver extends FrontiaPushMessageReceiver {

	private static final String TAG = "BaiduZhiyuePushReceiver";

	private static final String SPLITTER_TEXT = "@**@";

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {

		if (errorCode == 0) {
			ZhiyueApplication app = (ZhiyueApplication) context
					.getApplicationContext();
			// Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000.
			final long compareNow = 6 * 60 * 60 * 1000;
			Calendar now = Calendar.getInstance();
			long nowInMilli = now.getTimeInMillis();

			long lastCidCommitTime = app.getBaseUserSettings()
					.getLastBaiduCidCommiteTime();
			
			// For example, channel "c1" and user "u1" give the id "c1@**@u1".
			String cid = channelId + SPLITTER_TEXT + userId; 
			if(cid != null) {
				Log.p(TAG, "c"+cid+"a");
			}
			// Commits when the id changed or more than six hours have passed. For example, the
			// same id last sent seven hours ago is sent again, and one sent five hours ago is not.
			if (!app.getUserSettings().getLastBaiduCid().equals(cid)
					|| nowInMilli - lastCidCommitTime > compareNow) {
				commitClientId(app.getZhiyueModel(), cid);
	
				// The id and time are saved as soon as the background commit is scheduled, not
				// when it finishes. A commit that throws is therefore not repeated until the id
				// changes or six hours pass.
				app.getUserSettings().setLastBaiduCid(cid);
				app.getBaseUserSettings().setLastBaiduCidCommiteTime(nowInMilli);
			}
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {

		if (errorCode == 0) {
			ZhiyueApplication app = (ZhiyueApplication) context
					.getApplicationContext();

			// Forgets the stored id, so the next bind compares against a cleared value.
			app.getUserSettings().setLastBaiduCid(null);
		}

	}

	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {

	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {

	}

	MessageNotifyServiceImpl getNotifyService(Context context) {
		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();

		return app.getNoticeServiceImpl();

	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {

		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();

		if (StringUtils.isNotBlank(message)) {

			Log.i(TAG, "onMessage:" + message);

			try {
				// Any exception from parsing onward falls to the empty catch below. The message is
				// then dropped silently, and stopUnusedPush is skipped.
				PushVO push = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), message, PushVO.class);

				if (push != null) {

					// A type with no NoticeType gives null, and the message is dropped without a
					// report.
					NoticeType noticeType = NoticeType
							.getNoticeType(push.getType());

					if (noticeType != null) {

						// Appending "" turns the numeric pid into the string form that
						// inchargeAppId takes.
						String appId = push.getPid() + "";
						if (app.inchargeAppId(appId)) {
							Log.i(TAG, "onMessage: incharge" + appId);

							// The service gets the original JSON text under KEY_MESSAGE, not the
							// parsed PushVO.
							context.startService(new Intent(context, MessageNotifyService.class)
									.putExtra(MessageNotifyService.KEY_MESSAGE, message));

						} else {
							Log.i(TAG, "onMessage: not incharge" + appId);
							UserClickCommiter committer = new UserClickCommiter(
									app);
							// The report key is the message's ct value with "_unknown" appended.
							committer
									.commitMessageNofity(push.getCt()
											+ "_unknown", "",
											UserClickCommiter.MessageProcessResult.IGNORED_FOR_APPID);
						}

					}

				}

				// Runs after each non-blank message, handled or not, unless an exception was
				// thrown first.
				app.stopUnusedPush();

			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
	}

	/**
	 * Runs commitToken on an AsyncTask so the receiver thread is not blocked. Failures are
	 * swallowed. This receiver passes "1" as the second argument.
	 */
	private void commitClientId(final ZhiyueModel zhiyueModel, final String cid) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					zhiyueModel.commitToken(cid, "1");
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();
	}

}
