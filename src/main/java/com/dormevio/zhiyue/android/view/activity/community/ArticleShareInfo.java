/*
 * Holds the share data for an article or other entity and picks the SMS text and the
 * buildQQShareText result from the values passed to its two constructors.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

public class ArticleShareInfo extends ShareInfo {

	public ArticleShareInfo(String detail, String title, String articleId, String shareText, int imageIndex,
			String shareUrl, List<ImageInfo> candidateImages, Bitmap defBitmap, String appName) {
		super(detail, title, articleId, shareText, imageIndex, shareUrl, candidateImages, defBitmap, 1, "",
				null, appName);
	}

	public ArticleShareInfo(String title, String entityId, String shareText, int imageIndex, String shareUrl,
			List<ImageInfo> candidateImages, String appName, String description, String sms) {
		// entityId is passed twice, once as the article id and again later in the list, with an
		// empty detail and no default bitmap.
		super("", title, entityId, shareText, imageIndex, shareUrl, candidateImages, null, 1,
				description, entityId, appName, sms);
	}

	@Override
	public String buildMessageBody() {
		String msg;
		// Unlike AppShareInfo, a blank SMS text falls through to the URL message, so "" or
		// whitespace yields the share URL plus the app name.
		if (StringUtils.isNotBlank(getSms())) {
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
	public String buildQQShareText() {
		return getDescription() != null ? getDescription() : "";
	}
}
