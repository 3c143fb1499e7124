/*
 * Holds share text per channel: plain strings for weibo, sms and the url, plus an Email title and
 * body. Any of these may be null.
 */
package com.dormevio.zhiyue.android.model.meta.app;

/**
 * 分享应用时各渠道的文字
 */
public class AppShareText {

	public static class Email {
		String title;
		String body;

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}

	String weibo;
	String sms;
	String url;
	Email email;

	public String getWeibo() {
		return weibo;
	}

	public String getSms() {
		return sms;
	}

	public String getUrl() {
		return url;
	}

	public Email getEmail() {
		return email;
	}
}
