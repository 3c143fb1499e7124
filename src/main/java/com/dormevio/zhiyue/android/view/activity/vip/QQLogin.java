/*
 * Signs a user in through the Tencent QQ SDK and then fetches their basic profile, reporting each
 * stage to a Callback. login() opens the SDK login screen only when no valid session exists. On
 * success it calls onBeginGetUserInfo and issues an async GET of user/get_simple_userinfo.
 * RequestListener then hands the profile JSON, together with the session's token, openid and
 * expiry, to onEndGetUserInfo. Login errors reach onError with only a message, and request errors
 * reach it with only an exception.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin {

	final Tencent tencent;
	final Activity activity;
	final Callback callback;

	public QQLogin(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		ZhiyueApplication application = (ZhiyueApplication) activity
				.getApplication();
		// The SDK instance is built from the application's QQ key and bound to the application
		// context, not to the activity.
		tencent = Tencent.createInstance(application.qqKey(), application);
	}

	public void login() {
		if (tencent != null) {
			// If the session is already valid, nothing runs and no callback fires, so the caller
			// never receives onEndGetUserInfo in that case.
			if (!tencent.isSessionValid()) {
				tencent.login(activity, "all", new IUiListener() {
					@Override
					public void onComplete(JSONObject jsonObject) {
						// A login that completes without leaving a valid session fires no callback
						// at all.
						if (tencent.isSessionValid()) {
							callback.onBeginGetUserInfo();
							tencent.requestAsync("user/get_simple_userinfo",
									null, "GET", new RequestListener(), null);
						}
					}

					@Override
					public void onError(UiError uiError) {
						callback.onError(null, uiError.errorMessage);
					}

					@Override
					public void onCancel() {
						callback.onCancel();
					}
				});
			}
		}
	}

	public interface Callback {
		public void onBeginGetUserInfo();
		public void onCancel();
		public void onEndGetUserInfo(String accessToken, String openid, long expiresIn, String userInfoJson);
		public void onError(Exception e, String message);
	}

	/**
	 * Every network, HTTP or parse failure of the profile request is forwarded as it is, with a
	 * null message.
	 */
	public class RequestListener implements IRequestListener {

		@Override
		public void onUnknowException(Exception e, Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onJSONException(JSONException e, Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onIOException(IOException e, Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object obj) {
			callback.onError(e, null);
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			String userInfoJson = response.toString();
			// Credentials come from the Tencent instance at completion time, not from the response
			// JSON, so they describe the session the login just set up.
			String accessToken = tencent.getAccessToken();
			String openid = tencent.getOpenId();
			long expiresIn = tencent.getExpiresIn();
			callback.onEndGetUserInfo(accessToken, openid, expiresIn,
					userInfoJson);
		}

	}

}
