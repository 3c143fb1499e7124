// Stand-in for the Baidu Frontia SDK's FrontiaPushMessageReceiver (com.baidu.frontia.api).
// Like the real one it turns the push service's broadcasts into calls of the abstract methods; nothing
// sends such a broadcast by itself, so a push arrives only when the host (or a test) sends it:
//   ACTION_MESSAGE  extras "message_string", "extra_extra_custom_content"      -> onMessage
//   ACTION_RECEIVE  extras "method" ("method_bind" / "method_unbind"), "error_msg" (int),
//                   "content" (bytes of {"request_id":..,"response_params":{"appid","user_id","channel_id"}})
//                                                                              -> onBind / onUnbind
//   ACTION_CLICK    extras "notification_title", "notification_content", "extra_extra_custom_content"
//                                                                              -> onNotificationClicked
// Tag replies are not delivered: nothing here sets tags.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	private static final String CUSTOM_CONTENT = "extra_extra_custom_content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra(CUSTOM_CONTENT));
		} else if (ACTION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("notification_title"),
					intent.getStringExtra("notification_content"), intent.getStringExtra(CUSTOM_CONTENT));
		} else if (ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			byte[] bytes = intent.getByteArrayExtra("content");
			JSONObject content;
			try {
				content = new JSONObject(bytes == null ? "{}" : new String(bytes, StandardCharsets.UTF_8));
			} catch (JSONException e) {
				content = new JSONObject();
			}
			String requestId = content.optString("request_id", null);
			if ("method_bind".equals(method)) {
				JSONObject params = content.optJSONObject("response_params");
				if (params == null) {
					params = new JSONObject();
				}
				onBind(context, errorCode, params.optString("appid", null), params.optString("user_id", null),
						params.optString("channel_id", null), requestId);
			} else if ("method_unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);
}
