/*
 * Gathers what sharing the app needs. At construction it reads the app's QR image id from
 * AppParams, turns it into a remote image URL and asks the scoped image fetcher for that URL's
 * local file name, keeping all three in appInfo. getWeiboAppShareInfoText picks the Weibo share
 * text.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * 分享应用用到的东西：应用二维码（图片 id、网址、下载到本地的文件）和分享到微博的文字
 */
public class AppShareMaker {

	/**
	 * Final fields: appQrImage is the image id, imageRemote its URL, localImageFileName the
	 * fetcher's local name for that URL.
	 */
	public static class AppInfo {
		public final String appQrImage;
		public final String imageRemote;
		public final String localImageFileName;

		AppInfo(String appQrImage, String imageRemote, String localImageFileName) {
			this.appQrImage = appQrImage;
			this.imageRemote = imageRemote;
			this.localImageFileName = localImageFileName;
		}
	}

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	final AppParams appParams;
	public final AppInfo appInfo;

	public AppShareMaker(ZhiyueApplication application, ZhiyueModel zhiyueModel) {
		this.application = application;
		this.zhiyueModel = zhiyueModel;
		this.appParams = new AppParams(application, zhiyueModel);
		String qr = appParams.getQr();
		String url = ZhiyueUrl.genImageUrl0(qr);
		// Computed once here, so appInfo keeps the QR values read at construction.
		this.appInfo = new AppInfo(qr, url, application.createScopedImageFetcher().getLocalFileName(url));
	}

	/** 服务器给了分享文字就用它，否则用应用名拼一句 */
	public String getWeiboAppShareInfoText(String appName) {
		AppShareText shareText = zhiyueModel.getAppShareText();
		if (shareText != null && StringUtils.isNotBlank(shareText.getWeibo()))
			return shareText.getWeibo();
		// Fallback format string filled with appName, or with appParams.appChName() when appName
		// is blank.
		return application.getString(R.string.app_share_weibo_text,
				StringUtils.isNotBlank(appName) ? appName : appParams.appChName());
	}
}
