/*
 * Action result that also carries a token string, set and read like the inherited fields.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoActionResultWithToken extends VoActionResult {

	String token;

	public VoActionResultWithToken() {
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
