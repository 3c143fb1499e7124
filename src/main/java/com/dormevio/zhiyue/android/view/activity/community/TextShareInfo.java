/*
 * Share data of text type, with an empty detail and no bitmap. entityId is passed both as the
 * article id and as the coupon id.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

public class TextShareInfo extends ShareInfo {

	public TextShareInfo(String title, String entityId, String shareText,
			int shareImageIndex, String shareUrl,
			List<ImageInfo> candiateImages, String appName, String description,
			String sms) {
		super("", title, entityId, shareText, shareImageIndex, shareUrl,
				candiateImages, null, SHARE_TYPE_TEXT, description, entityId,
				appName, sms);
	}


	@Override
	public String buildMessageBody() {
		// Prefers a non-blank sms, then the share text, then "" when the share text is null.
		return StringUtils.isNotBlank(getSms())?getSms():getShareText()==null?"":getShareText();
	}


	@Override
	public String buildQQShareText() {
		// QQ and WeChat both share the description rather than the share text, falling back to ""
		// when it is null.
		return getDescription() != null ? getDescription() : "";
	}


	@Override
	public String buildWxShareText() {
		return getDescription() != null ? getDescription() : "";
	}

}
