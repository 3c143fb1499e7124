// Stand-in for the QQ connect SDK's Tencent (com.tencent.tauth).
// Plain stand-in: there is no QQ app and no QQ server here. A login ends as cancelled (the listener's
// onCancel), and so does a share; an open API request answers that the network is unavailable.
// The session is the token and openid the app hands in, valid while both are set.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.open.NetworkUnavailableException;

public class Tencent {

	private String openId;
	private String accessToken;
	private long expiresIn;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	/**
	 * @param expiresIn seconds, as a string; null when unknown
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresIn = expiresIn == null ? 0 : Long.parseLong(expiresIn);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresIn = 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener,
			Object state) {
		listener.onNetworkUnavailableException(new NetworkUnavailableException("QQ is not reachable"), state);
	}
}
