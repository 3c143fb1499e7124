/*
 * Share payload for coupons. The constructor passes every field to ShareInfo unchanged. The
 * message body is the share text, and the QQ and WeChat text is the description, or an empty
 * string when it is null.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

public class CouponShareInfo extends ShareInfo {

	public CouponShareInfo(String detail, String title, String articleId,
			String shareText, int shareImageIndex, String shareUrl, List<ImageInfo> candiateImages,
			Bitmap shareBitmap, int shareType, String description, String couponId, String appName) {
		super(detail,title,articleId,shareText,shareImageIndex,shareUrl,candiateImages,shareBitmap,shareType,description,couponId, appName);
	}

	
	@Override
	public String buildMessageBody() {
		return getShareText();
	}

	@Override
	public String buildQQShareText() {
		return getDescription()!=null ? getDescription() : "";
	}

	@Override
	public String buildWxShareText() {
		return getDescription()!=null ? getDescription() : "";
	}


}
