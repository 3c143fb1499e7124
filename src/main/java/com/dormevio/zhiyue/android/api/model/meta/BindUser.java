/*
 * Bean for a third-party sign-in reply: a bind-phone flag, token, the signed-in user and a target
 * id.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 第三方账号登录的结果：needBindPhone 时须先绑定手机，targetId 为待绑定的账号
 */
public class BindUser {

	/**
	 * A boolean, so it reads false until set.
	 */
	boolean needBindPhone;
	String token;
	VoUserMe me;
	String targetId;

	public BindUser() {
	}

	public boolean isNeedBindPhone() {
		return needBindPhone;
	}

	public void setNeedBindPhone(boolean needBindPhone) {
		this.needBindPhone = needBindPhone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public VoUserMe getMe() {
		return me;
	}

	public void setMe(VoUserMe me) {
		this.me = me;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
}
