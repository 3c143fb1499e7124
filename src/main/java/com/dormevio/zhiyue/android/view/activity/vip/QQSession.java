/*
 * Keeps one Tencent QQ SDK instance whose session is shared by logins and shares, seeded at
 * construction from the openid and access token saved in UserSettings. login() clears any valid
 * session and then runs loginImpl. loginImpl shows the SDK login screen, fetches
 * user/get_simple_userinfo and reports through a LoginCallback via RequestListener. shareToQQ
 * reuses the same flow to log in before sharing. restoreQQToken writes the current openid and
 * token back to UserSettings, which is where the next QQSession reads them. A null LoginCallback
 * is tolerated at every call site.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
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

/**
 * 对mobile connect登录和拉取用户信息进行了封装
 * 
 */
public class QQSession {

	/**
	 * 回调接口
	 */
	static public interface LoginCallback {
		public void onBeginGetUserInfo();

		public void onEndGetUserInfo(String accessToken, String openid,
				long expiresIn, String userInfoJson);

		public void onCancel();

		public void onError(Exception e, String message);
	}

	public QQSession(Context context) {
		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		tencent = Tencent.createInstance(application.qqKey(), application);

		UserSettings userSettings = application.getUserSettings();
		String qqKeyOpenid = userSettings.getQqKeyOpenid();
		// Blank stored values are skipped, so on a first run the SDK gets no openid or token from
		// settings.
		if (StringUtils.isNotBlank(qqKeyOpenid)) {
			tencent.setOpenId(qqKeyOpenid);
		}
		String qqKeyAccessToken = userSettings.getQqKeyAccessToken();
		if (StringUtils.isNotBlank(qqKeyAccessToken)) {
			// The expiry argument is null because only openid and token are ever persisted by
			// restoreQQToken.
			tencent.setAccessToken(qqKeyAccessToken, null);
		}
	}

	/**
	 * 执行分享，如果没有登录就先弹出登录界面
	 * 
	 * @param activity
	 * @param params
	 * @param listener
	 */
	public void shareToQQ(final Activity activity, final Bundle params,
			final IUiListener listener) {
		if (tencent != null) {
			// With no valid session the share waits until login and the profile fetch finish. A
			// cancel or error there drops the share silently, and listener is never called.
			if (!tencent.isSessionValid()) {
				loginImpl(activity, new LoginCallback() {

					@Override
					public void onBeginGetUserInfo() {
					}

					@Override
					public void onEndGetUserInfo(String accessToken,
							String openid, long expiresIn, String userInfoJson) {
						tencent.shareToQQ(activity, params, listener);
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onError(Exception e, String message) {
					}
				});

			} else {
				tencent.shareToQQ(activity, params, listener);
			}
		}
	}

	public void logout(Context context) {
		if (tencent != null && tencent.isSessionValid()) {
			tencent.logout(context);
		}
	}

	public void login(Activity activity, LoginCallback callback) {
		// Clearing a valid session first keeps loginImpl from returning early on its
		// isSessionValid check, so an explicit login always reaches the SDK login screen.
		logout(activity);
		loginImpl(activity, callback);
	}

	private void loginImpl(final Activity activity, final LoginCallback callback) {
		if (tencent != null) {
			// An already valid session makes this a no-op with no callback, which is why login()
			// logs out first.
			if (!tencent.isSessionValid()) {
				tencent.login(activity, "all", new IUiListener() {
					@Override
					public void onComplete(JSONObject jsonObject) {
						if (tencent.isSessionValid()) {
							if (callback != null) {
								callback.onBeginGetUserInfo();
							}
							// The activity and callback are handed to RequestListener so the async
							// profile result reaches the same caller.
							tencent.requestAsync("user/get_simple_userinfo",
									null, "GET", new RequestListener(activity,
											callback), null);
						}
					}

					@Override
					public void onError(UiError uiError) {
						if (callback != null) {
							callback.onError(null, uiError.errorMessage);
						}
					}

					@Override
					public void onCancel() {
						if (callback != null) {
							callback.onCancel();
						}
					}
				});
			}
		}
	}

	/**
	 * 将QQ登录数据保存到设置库
	 * 
	 * @param context
	 */
	public void restoreQQToken(Context context) {
		// Nothing is written when the session is invalid, so previously saved values stay in
		// place.
		if (tencent != null && tencent.isSessionValid()) {
			String accessToken = tencent.getAccessToken();
			String openid = tencent.getOpenId();
			long expiresIn = tencent.getExpiresIn();

			ZhiyueApplication application = (ZhiyueApplication) context
					.getApplicationContext();
			UserSettings userSettings = application.getUserSettings();
			// Expiry is not stored, which matches the constructor restoring the token without one.
			userSettings.setQqKeyOpenid(tencent.getOpenId());
			userSettings.setQqKeyAccessToken(tencent.getAccessToken());
		}
	}

	final Tencent tencent;

	/**
	 * Maps each SDK request failure to onError(e, null) and a successful response to
	 * onEndGetUserInfo, skipping both when the callback is null.
	 */
	public class RequestListener implements IRequestListener {
		final LoginCallback callback;
		final Context context;

		public RequestListener(Context context, LoginCallback callback) {
			this.callback = callback;
			this.context = context;
		}

		@Override
		public void onUnknowException(Exception e, Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onJSONException(JSONException e, Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onIOException(IOException e, Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object obj) {
			if (callback != null) {
				callback.onError(e, null);
			}
		}

		@Override
		public void onComplete(JSONObject response, Object state) {
			String userInfoJson = response.toString();
			// Token, openid and expiry are read from the shared tencent field, so they reflect
			// whatever session it holds when the response arrives.
			String accessToken = tencent.getAccessToken();
			String openid = tencent.getOpenId();
			long expiresIn = tencent.getExpiresIn();

			if (callback != null) {
				callback.onEndGetUserInfo(accessToken, openid, expiresIn,
						userInfoJson);
			}
		}

	}

}
