/*
 * Builds the SMS and email text for sharing the app itself, falling back to the inherited
 * ShareInfo email body when no email text is set.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.text.Html;
import android.text.Spanned;

import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class AppShareInfo extends ShareInfo {

	private static final String TAG = "AppShareInfo";

	public AppShareInfo(String title, String content, String iconUrl, String directUrl, String sms, String email,
			String appName) {
		super(title, content, iconUrl, directUrl, sms, email, appName);
	}

	@Override
	public String buildMessageBody() {
		String msg;
		// Any non-null SMS text wins, even an empty one; otherwise the share URL plus a fixed
		// suffix and the app name is used, or an empty string when there is no URL.
		if (getSms() != null) {
			msg = getSms();
		} else {
			if (getShareUrl() == null)
				msg = "";
			else {
				msg = getShareUrl() + " 来自" + getAppName();
			}
		}
		return msg;
	}

	@Override
	public String buildEmailTitle() {
		return buildEmailSubTittle(20);
	}

	/**
	 * 分享到邮箱的内容
	 */
	@Override
	public Spanned buildEmailBody() {
		Spanned msg;
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(getEmail())) {
			sb.append(getEmail());
			msg = Html.fromHtml(sb.toString());
			Log.d(TAG, msg.toString());
		} else {
			msg = super.buildEmailBody();
		}
		return msg;
	}
}
