/*
 * Action result that also carries a token; the token is copied from the given
 * VoActionResultWithToken only when it is non-null, otherwise it stays null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 带 token 的操作结果（绑定手机后用新的 token）
 */
public class ActionMessageWithToken extends ActionMessage {

	String token;

	public ActionMessageWithToken() {
	}

	public ActionMessageWithToken(VoActionResultWithToken vo) {
		super(vo);
		if (vo != null) {
			token = vo.getToken();
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
