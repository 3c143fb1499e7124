/*
 * Read-only token reply; the field names keep their snake_case spelling, and so do the getters.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * 微信登录取得的 access_token
 */
public class WxAccessToken {
	String access_token;
	String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
