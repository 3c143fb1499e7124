/*
 * Extends the action result with SMS-verification fields, plus null-safe shortcuts that read
 * through the nested UpInfo.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 发送短信验证码的结果：verify 用来在本地核对验证码；upInfo 时由用户用手机把 msg 发到 to；othUser 为已用该手机号的用户
 */
public class VoSendSmsResult extends VoActionResult {

	/**
	 * verify is a plain string from the response; nothing in this class checks it.
	 */
	String verify;
	UpInfo upInfo;
	VoUserMe othUser;

	public VoSendSmsResult() {
	}

	/**
	 * Nested bean holding the msg and to strings together with the chinaMobile, chinaUnicom and
	 * chinaTele strings, each with a plain getter and setter.
	 */
	public static class UpInfo {
		String msg;
		String to;
		String chinaMobile;
		String chinaUnicom;
		String chinaTele;

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public String getTo() {
			return to;
		}

		public void setTo(String to) {
			this.to = to;
		}

		public String getChinaMobile() {
			return chinaMobile;
		}

		public void setChinaMobile(String chinaMobile) {
			this.chinaMobile = chinaMobile;
		}

		public String getChinaUnicom() {
			return chinaUnicom;
		}

		public void setChinaUnicom(String chinaUnicom) {
			this.chinaUnicom = chinaUnicom;
		}

		public String getChinaTele() {
			return chinaTele;
		}

		public void setChinaTele(String chinaTele) {
			this.chinaTele = chinaTele;
		}
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public UpInfo getUpInfo() {
		return upInfo;
	}

	public void setUpInfo(UpInfo upInfo) {
		this.upInfo = upInfo;
	}

	public VoUserMe getOthUser() {
		return othUser;
	}

	public void setOthUser(VoUserMe othUser) {
		this.othUser = othUser;
	}

	/**
	 * This getter and the four after it return null when upInfo is absent, so callers need not
	 * check it first; otherwise they return the nested value as is.
	 */
	public String getUpInfoMsg() {
		return upInfo == null ? null : upInfo.getMsg();
	}

	public String getUpInfoTo() {
		return upInfo == null ? null : upInfo.getTo();
	}

	public String getUpInfoChinaMobile() {
		return upInfo == null ? null : upInfo.getChinaMobile();
	}

	public String getUpInfoChinaUnicom() {
		return upInfo == null ? null : upInfo.getChinaUnicom();
	}

	public String getUpInfoChinaTele() {
		return upInfo == null ? null : upInfo.getChinaTele();
	}
}
