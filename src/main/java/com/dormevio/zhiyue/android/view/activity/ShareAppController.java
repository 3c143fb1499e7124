/*
 * Shares the app itself (its QR image, app name and share texts) through ShareAction, loading the
 * share texts on demand. The constructor takes cached share text from the base model and starts an
 * AppShareTextLoader when none is cached. shareAppInfo and startShareActivity each use the cached
 * text, or load it first and show a notice if loading returns null. The three bind request codes
 * are both the codes matched in onActivityResult and the codes given to ShareAction.gotoBindSns,
 * so the host activity must forward its results here for a share to resume after binding.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.community.AppShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.ayncio.AppShareTextLoader;

import java.io.File;

public class ShareAppController {

	ZhiyueApplication application;
	
	/**
	 * Request codes for the account binding screens; they must differ from the host activity's
	 * other request codes, or onActivityResult will claim those results too.
	 */
	int bindSina;
	int bindQQWeibo;
	int bindRenren;
	
	Activity activity;

	AppShareMaker appShareMaker;

	String imageid;
	
	AppShareText appShareText;
	
	public ShareAppController(Activity activity,
			int bindSina,
			int bindQQWeibo,
			int bindRenren) {
		this.activity = activity;
		this.bindSina = bindSina;
		this.bindQQWeibo = bindQQWeibo;
		this.bindRenren = bindRenren;
		application = (ZhiyueApplication) activity.getApplication();
		appShareMaker = application.getBaseAppShareMaker();
		// Read once here, so both share paths use the QR image as it was at construction.
		imageid = appShareMaker.appInfo.appQrImage;
		appShareText = application.getBaseZhiyueModel().getAppShareText();
		// Preloads in the background so a later share can start at once; a null result leaves the
		// field null, and each later call tries loading again.
		if (appShareText == null) {
			new AppShareTextLoader(application.getBaseZhiyueModel())
					.setCallback(new AppShareTextLoader.Callback() {

						@Override
						public void handle(AppShareText appShareText) {
							if (appShareText != null) {
								ShareAppController.this.appShareText = appShareText;
							} 
						}

					}).execute();
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results for any other request code are ignored, so the host can forward every result.
		if (requestCode == bindSina || requestCode == bindQQWeibo || requestCode == bindRenren) {
			startShareActivity(requestCode, resultCode, data);
		}
	}

	public void shareAppInfo() {
		if (appShareText != null) {
			shareAppInfoImpl();
		} else {
			new AppShareTextLoader(application.getBaseZhiyueModel())
					.setCallback(new AppShareTextLoader.Callback() {

						@Override
						public void handle(AppShareText appShareText) {
							if (appShareText != null) {
								ShareAppController.this.appShareText = appShareText;
								shareAppInfoImpl();
							} else {
								Notice.notice(activity, "分享失败,无法获取分享数据");
							}
						}

					}).execute();
		}
	}

	/**
	 * The email section is optional: without it the title and body passed to AppShareInfo stay
	 * null.
	 */
	private synchronized void shareAppInfoImpl() {
		AppShareText.Email email = appShareText.getEmail();
		String title = null;
		String body = null;
		if (email != null) {
			title = email.getTitle();
			body = email.getBody();
		}
		ShareInfo shareInfo = new AppShareInfo(title, appShareText.getWeibo(),
				imageid, appShareText.getUrl(), appShareText.getSms(), body,
				application.getBaseAppParams().appChName());

		ZhiyueScopedImageFetcher imageFetcher = application
				.createScopedImageFetcher();
		// Downloads the app image only when the local file is missing; ShareAction gets the same
		// fetcher either way.
		File f = new File(appShareMaker.appInfo.localImageFileName);
		if (!f.exists()) {
			imageFetcher.loadImageToLocal(appShareMaker.appInfo.imageRemote);
		}
		// The new ShareAction is not kept; nothing here refers to it afterwards.
		new ShareAction(activity, shareInfo, imageFetcher,
				application.getZhiyueModel(), application
						.getArticleContentTransform(),
				activity.getLayoutInflater(),
				new ShareAction.WeiboNotBindOnShareCallback() {

					@Override
					public void onNotBind(ShareInfo shareInfo, String venderId) {
						// Sends the user to bind the account using this controller's codes, so the
						// bind result returns through onActivityResult.
						ShareAction.gotoBindSns(activity, venderId,
								bindSina, bindQQWeibo,
								bindRenren);

					};

				});
	}

	private void startShareActivity(final int requestCode,final int resultCode,final Intent data) {
		if (appShareText != null) {
			// After binding, only the weibo text, QR image and app name are passed; the title,
			// url, sms and email body are empty strings.
			ShareInfo shareInfo = new AppShareInfo("", appShareText.getWeibo(),
					imageid, "", "", "",
					application.getBaseAppParams().appChName());
			ShareAction.onActivityResult(requestCode, resultCode, data, activity,
					shareInfo,
					bindSina,
					bindQQWeibo,
					bindRenren);
		} else {
			new AppShareTextLoader(application.getBaseZhiyueModel())
					.setCallback(new AppShareTextLoader.Callback() {

						@Override
						public void handle(AppShareText appShareText) {
							if (appShareText != null) {
								ShareAppController.this.appShareText = appShareText;
								ShareInfo shareInfo = new AppShareInfo("",
										ShareAppController.this.appShareText
												.getWeibo(), imageid, "", "",
										"", application.getBaseAppParams()
												.appChName());
								ShareAction.onActivityResult(requestCode, resultCode,
										data, activity, shareInfo,
										bindSina,
										bindQQWeibo,
										bindRenren);
							} else {
								Notice.notice(activity, "分享失败,无法获取分享数据");
							}
						}

					}).execute();
		}
	}

}
