/*
 * Read-only user profile: id, nickname and avatar address, all as strings.
 */
package com.dormevio.zhiyue.android.model.meta.user;

/**
 * 微信用户信息
 */
public class WxUserInfo {
	String openid;
	String nickname;
	String headimgurl;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
