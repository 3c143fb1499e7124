/*
 * Builds and immediately shows a full-screen share panel, then carries out whichever target the
 * user taps: WeChat friend or timeline through the WeChat SDK or a system intent, QQ through the
 * application's QQ session, three bound-account services through ShareActivity, and email or SMS
 * through system intents. The constructor reads keys and vendors, scans once per process for the
 * two WeChat send activities, registers with the WeChat API, and builds the list via
 * getActionList() inside initDialog. The share paths end in commitShareAndShowScoreDialog, which
 * reports the share to UserScore for a signed-in user. The static gotoBindSns and onActivityResult
 * let a host activity send an unbound account through a binding browser and resume the share
 * afterwards. The WeChat image lives in toBeShareBitmap, which the async image callback and the
 * confirm dialog both read and replace.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.InternalBrowser;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.vip.AuthDeduplicateDialog;
import com.dormevio.zhiyue.android.view.activity.vip.FirstOperationScoreDialog;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.ayncio.UserScore;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttViewDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分享面板: 微信 朋友圈 新浪微博 QQ 人人网 腾讯微博 邮件 短信
 */
public class ShareAction {

	private static final String TAG = "ShareAction";

	/**
	 * Channel codes handed to commitShareAndShowScoreDialog, which forwards them as the target
	 * argument of the UserScore calls.
	 */
	private static final String SHARE_TARGET_SMS = "1";
	private static final String SHARE_TARGET_EMAIL = "2";
	private static final String SHARE_TARGET_WEIXIN = "3";
	private static final String SHARE_TARGET_WEIXIN_ZONE = "4";
	private static final String SHARE_TARGET_QQ = "5";
	private static final String SHARE_TARGET_OTHERS = "6";

	static final int MAX_TEXT_LENGTH_IN_SHARE_CONTENT = 40, MAX_TEXT_LENGTH_IN_EMAIL_TITLE = 20;

	/**
	 * Lower bound for wxApi.getWXAppSupportAPI(); below it shareToWeixin(true) stops with a notice
	 * instead of opening the timeline preview.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * The application's WeChat key; when blank, both WeChat send methods skip the SDK and launch
	 * the installed app's send activity through an intent.
	 */
	private final String wxKey;
	private IWXAPI wxApi;

	private final Context context;
	private Dialog shareActionDialog;
	private final ShareInfo shareInfo;
	private final ZhiyueScopedImageFetcher imageFetcher;

	private final Vendors vendors;
	private final ZhiyueModel zhiyueModel;

	private ArticleContentTransform articleContentTransform;

	private LayoutInflater layoutInflater;

	/**
	 * Receives the ShareInfo and vendor id when VenderLoader reports the account as unbound, so
	 * the host can start binding, for instance through gotoBindSns.
	 */
	private WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

	public static interface WeiboNotBindOnShareCallback {

		public void onNotBind(ShareInfo shareInfo, String venderId);

	}

	/**
	 * Pairs a bitmap with whether this class owns it, so recycle() frees only bitmaps decoded here
	 * and never ones borrowed from ShareInfo, the resources or an ImageView.
	 */
	private class ShareBitmap {
		Bitmap bitmap;
		boolean needRecyle;

		private ShareBitmap(Bitmap bitmap, boolean needRecyle) {
			super();
			this.bitmap = bitmap;
			this.needRecyle = needRecyle;
		}

		/**
		 * After recycling, the reference and flag are cleared, so a second call does nothing.
		 */
		void recycle() {
			if (needRecyle && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
				needRecyle = false;
			}
		}

		boolean isValid() {
			return bitmap != null && !bitmap.isRecycled();
		}
	}

	/**
	 * Image for the current WeChat share; shareToWeixin recycles the previous one first, and the
	 * load callback, the fallback icon and the confirm handler may each replace it.
	 */
	ShareBitmap toBeShareBitmap = null;

	/**
	 * checkEnable decides whether an item is shown at all; onClick performs that target's share.
	 */
	public static interface ShareActionFunc {

		public boolean checkEnable();

		public void onClick();

	}

	/**
	 * One row of the panel: label, drawable resource id and the function it runs; the private
	 * constructor keeps creation inside this class.
	 */
	public static class ShareActionItem {

		private String actionDesc;
		private int actionIcon;
		private ShareActionFunc actionFunc;

		private ShareActionItem(String actionDesc, int actionIcon, ShareActionFunc actionFunc) {
			super();
			this.actionDesc = actionDesc;
			this.actionIcon = actionIcon;
			this.actionFunc = actionFunc;
		}

		public String getActionDesc() {
			return actionDesc;
		}

		public int getActionIcon() {
			return actionIcon;
		}

		public ShareActionFunc getActionFunc() {
			return actionFunc;
		}

	}

	/**
	 * Builds eight candidates in a fixed display order and keeps only those whose checkEnable() is
	 * true at this moment. For example, with no Renren vendor and a blank qqKey, six items remain.
	 * initDialog calls it once, so later vendor changes do not alter an open panel.
	 */
	public ArrayList<ShareActionItem> getActionList() {
		ArrayList<ShareActionItem> list_actions = new ArrayList<ShareActionItem>(8) {
		};

		list_actions.add(new ShareActionItem("微信", R.drawable.share_weixin, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				return true;
			}

			@Override
			public void onClick() {
				// The result is logged as unknown because the outcome is not known at click time;
				// logArticleShare drops the entry unless an article id is present.
				logArticleShare(LoggerProvider.Target.weixin, LoggerProvider.Result.unkown);
				shareToWeixin(false);
			}

		}));

		list_actions.add(new ShareActionItem("朋友圈", R.drawable.share_pengyouquan, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				return true;
			}

			@Override
			public void onClick() {
				logArticleShare(LoggerProvider.Target.weixinzone, LoggerProvider.Result.unkown);
				shareToWeixin(true);
			}

		}));

		list_actions.add(new ShareActionItem("新浪微博", R.drawable.share_sina, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				// Shown only when the model's vendor list holds this vendor; the Renren and
				// Tencent Weibo items use the same test with their own tags.
				boolean result = false;
				if (vendors != null) {
					Vender vender = vendors.getVendor(Vender.SINA_WEIBO_TAG);
					if (vender != null) {
						result = true;
					}
				}
				return result;
			}

			@Override
			public void onClick() {
				// No log entry here; shareToSns first checks binding through VenderLoader.
				shareToSns(Vender.SINA_WEIBO_TAG);
			}

		}));

		list_actions.add(new ShareActionItem("QQ", R.drawable.share_qq, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				return StringUtils.isNotBlank(qqKey);
			}

			@Override
			public void onClick() {
				// qqKey is checked again on click, matching checkEnable.
				if (StringUtils.isNotBlank(qqKey)) {
					logArticleShare(LoggerProvider.Target.qq, LoggerProvider.Result.unkown);
					shareToQQ();
				}
			}

		}));

		list_actions.add(new ShareActionItem("人人网", R.drawable.share_renren, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				boolean result = false;
				if (vendors != null) {
					Vender vender = vendors.getVendor(Vender.RENREN_TAG);
					if (vender != null) {
						result = true;
					}
				}
				return result;
			}

			@Override
			public void onClick() {
				shareToSns(Vender.RENREN_TAG);
			}

		}));

		list_actions.add(new ShareActionItem("腾讯微博", R.drawable.share_qqweibo, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				boolean result = false;
				if (vendors != null) {
					Vender vender = vendors.getVendor(Vender.TENGXUN_WEIBO_TAG);
					if (vender != null) {
						result = true;
					}
				}
				return result;
			}

			@Override
			public void onClick() {
				shareToSns(Vender.TENGXUN_WEIBO_TAG);
			}

		}));

		list_actions.add(new ShareActionItem("邮件", R.drawable.share_email, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				return true;
			}

			@Override
			public void onClick() {
				logArticleShare(LoggerProvider.Target.email, LoggerProvider.Result.unkown);
				shareToEmail();
			}

		}));

		list_actions.add(new ShareActionItem("短信", R.drawable.share_message, new ShareActionFunc() {

			@Override
			public boolean checkEnable() {
				return true;
			}

			@Override
			public void onClick() {
				logArticleShare(LoggerProvider.Target.textmsg, LoggerProvider.Result.unkown);
				shareToMessage();
			}

		}));

		// Filtering happens here, after all candidates are built, so the order of the result
		// follows the insertion order above.
		ArrayList<ShareActionItem> list_result = new ArrayList<ShareActionItem>();
		for (ShareActionItem item : list_actions) {
			if (item.actionFunc.checkEnable()) {
				list_result.add(item);
			}
		}
		return list_result;
	}

	/**
	 * Static cache shared by all instances, filled once by initShareAppInfos; the two WeChat
	 * entries stay null when no activity carries the matching label, and shareToWeixin treats null
	 * as WeChat not installed.
	 */
	private static List<ShareAppInfo> shareAppInfos;
	private static ShareAppInfo weixinFriendAppInfo = null, weixinZoneAppInfo = null;
	private final String qqKey;
	private final String appName;

	/**
	 * Synchronized and guarded by the null check so concurrent constructors scan only once per
	 * process. It collects handlers for an image/jpeg ACTION_SEND intent, passing the package name
	 * com.tencent.mm, then picks the friend and timeline entries by exact label; an entry with any
	 * other label is not picked up.
	 */
	private synchronized static void initShareAppInfos(Context context) {
		if (shareAppInfos == null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.putExtra(Intent.EXTRA_TITLE, "");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareAppInfos = ShareAppInfo.collectAppInfo(context, intent, "com.tencent.mm");
			for (ShareAppInfo appInfo : shareAppInfos) {
				if (appInfo.getAppLabel().equals("发送给朋友")) {
					weixinFriendAppInfo = appInfo;
				} else if (appInfo.getAppLabel().equals("发送到朋友圈")) {
					weixinZoneAppInfo = appInfo;
				}
			}
		}
	}

	/**
	 * Field assignments must precede the later calls: registerToWx reads wxKey, and initDialog
	 * runs getActionList(), which reads vendors and qqKey. The context must be an Activity whose
	 * application is a ZhiyueApplication, since both are cast. Creating an instance shows the
	 * dialog right away.
	 */
	public ShareAction(Context context, ShareInfo shareInfo, ZhiyueScopedImageFetcher imageFetcher,
			ZhiyueModel zhiyueModel, ArticleContentTransform articleContentTransform, LayoutInflater layoutInflater,
			WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		super();
		this.context = context;
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		this.shareInfo = shareInfo;
		this.imageFetcher = imageFetcher;
		this.zhiyueModel = zhiyueModel;
		this.vendors = zhiyueModel.getVendors();
		this.articleContentTransform = articleContentTransform;
		this.layoutInflater = layoutInflater;

		this.qqKey = application.getBaseQQKey();
		this.appName = application.getBaseAppParams().appChName();

		initShareAppInfos(context);

		wxKey = application.getBaseWxKey();
		// Called even when wxKey is blank; the send methods later check the key themselves.
		registerToWx();
		initDialog();
		setWeiboNotBindOnShareCallback(weiboNotBindOnShareCallback);
		// The callback is set before show(), so it is in place before any row can be tapped.
		getDialog().show();
	}

	/**
	 * The third argument of createWXAPI enables the SDK's signature check; registerApp attaches
	 * the key to this API instance.
	 */
	private void registerToWx() {
		wxApi = WXAPIFactory.createWXAPI(context, wxKey, true);
		wxApi.registerApp(wxKey);
	}

	/**
	 * A share counts as an article share only when the article id is non-blank; only such shares
	 * are logged.
	 */
	private boolean isArticleShare() {
		return StringUtils.isNotBlank(shareInfo.getArticleId());
	}

	private void logArticleShare(final LoggerProvider.Target target, final LoggerProvider.Result result) {
		if (isArticleShare()) {
			zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.share, shareInfo.getArticleId(), target, result);
		}
	}

	/**
	 * Sizes the dialog to the full window and picks the title from the share type: -1 app, 3
	 * coupon, 2 shop, 1 article. Any other type, such as 0, keeps the layout's default title. Both
	 * the cancel button and the background layout dismiss the panel.
	 */
	private void initDialog() {
		shareActionDialog = new Dialog(context, R.style.common_dialog);
		// -1 is MATCH_PARENT for both width and height.
		shareActionDialog.getWindow().setLayout(-1, -1);
		View root = layoutInflater.inflate(R.layout.share_action, null);

		int resid = 0;
		switch (shareInfo.getShareType()) {
		case -1:
			resid = R.string.share_app_title;
			break;
		case 3:
			resid = R.string.share_coupon_title;
			break;
		case 2:
			resid = R.string.share_shop_title;
			break;
		case 1:
			resid = R.string.share_article_title;
			break;
		}
		if (resid != 0)
			((TextView) root.findViewById(R.id.text_share_title)).setText(resid);
		root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareActionDialog.dismiss();
			}
		});

		// lay_share is stretched to the display size below, so a tap anywhere outside the list
		// lands on it and dismisses.
		root.findViewById(R.id.lay_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareActionDialog.dismiss();
			}
		});

		// The adapter receives the filtered list and the dialog it belongs to.
		ShareActionListAdapter shareActionAdapter = new ShareActionListAdapter(getActionList(), layoutInflater, shareActionDialog);
		((ListView) root.findViewById(R.id.list_share_action)).setAdapter(shareActionAdapter);
		Window dialogWindow = shareActionDialog.getWindow();
		// This cast throws ClassCastException unless the context is an Activity.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		((LinearLayout) root.findViewById(R.id.lay_share)).setMinimumHeight(d.getHeight());
		((LinearLayout) root.findViewById(R.id.lay_share)).setMinimumWidth(d.getWidth());
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = d.getWidth();
		dialogWindow.setAttributes(p);
		shareActionDialog.setContentView(root);
		shareActionDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Builds the QQ share Bundle: title (empty when null), summary and targetUrl only when
	 * non-blank, app name, and an image path. A local share image that exists is used directly; a
	 * missing one is downloaded first and the share continues in the callback. With no share image
	 * at all, the launcher icon is copied to the app image directory and used. Without a QQ
	 * session only a notice is shown.
	 */
	private void shareToQQ() {
		final ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();

		final QQSession qqSession = application.getQqSession();

		if (qqSession == null) {
			Notice.notice(context, "暂不支持QQ分享");
		} else {
			final Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);

			String title = "";

			if (shareInfo.getTitle() != null) {
				title = shareInfo.getTitle();
			}

			bundle.putString("title", title);

			String shareText = shareInfo.buildQQShareText();

			if (StringUtils.isNotBlank(shareText)) {
				bundle.putString("summary", shareText);
			}
			if (StringUtils.isNotBlank(shareInfo.getShareUrl()))
				bundle.putString("targetUrl", shareInfo.getShareUrl());
			bundle.putString("appName", appName);

			ShareInfo.ShareImageInfo shareImageInfo = shareInfo.loadCurrentShareImageInfo(articleContentTransform);
			if (shareImageInfo != null) {
				if (StringUtils.isNotBlank(shareImageInfo.imageLocalFileName)) {
					// The path is put in before the existence check, so the async branch shares
					// the bundle as already built.
					bundle.putString("imageUrl", shareImageInfo.imageLocalFileName);

					File file = new File(shareImageInfo.imageLocalFileName);
					if (!file.exists()) {
						Notice.notice(context, R.string.share_loading);
						imageFetcher.loadImageToLocal(shareImageInfo.imageRemoteUrl, new ImageWorker.Download2LocalCallback() {

							@Override
							public void handle(boolean success, String url, File localFile) {
								if (success) {
									doShareToQQ(qqSession, bundle);
								} else {
									Notice.notice(context, R.string.error_load_image_fail);
								}
							}
						});
						// Returning here stops the synchronous share; doShareToQQ then runs only
						// from the download callback, and only on success.
						return;
					}
				}
			} else {
				// 使用缺省图
				try {
					// The icon is written to disk only when the copy is absent, so later shares
					// reuse it; any failure is swallowed and the share proceeds without an
					// imageUrl.
					Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
					if (drawable instanceof BitmapDrawable) {
						Bitmap icBitmap = ((BitmapDrawable) drawable).getBitmap();
						final String icPath = application.getSystemManager().getAppImageDir().getAbsolutePath() + File.separator + "copy-ic_launcher";
						File f = new File(icPath);
						if (!f.exists()) {
							FileUtils.writeBitmapToFile(icBitmap, f);
						}
						bundle.putString("imageUrl", icPath);
					}
				} catch (Exception e) {
				}
			}

			doShareToQQ(qqSession, bundle);
		}
	}

	/**
	 * The context is cast to Activity for the QQ SDK. Completion and cancellation both commit the
	 * share; an error only shows the SDK's message when it is non-blank.
	 */
	private void doShareToQQ(final QQSession qqSession, final Bundle bundle) {
		qqSession.shareToQQ((Activity) context, bundle, new IUiListener() {

			@Override
			public void onComplete(JSONObject jsonObject) {
				commitShareAndShowScoreDialog(SHARE_TARGET_QQ);
			}

			@Override
			public void onError(UiError uiError) {
				if (uiError != null && StringUtils.isNotBlank(uiError.errorMessage)) {
					Notice.notice(context, uiError.errorMessage);
				}
			}

			@Override
			public void onCancel() {
				commitShareAndShowScoreDialog(SHARE_TARGET_QQ);
			}
		});
	}

	/**
	 * Sets text/plain with the title (or empty) as subject and the WeChat share text as body;
	 * intentSetImage may later replace the type when an image is attached.
	 */
	private void intentSetText(Intent intent) {
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, (shareInfo.getTitle() != null) ? shareInfo.getTitle() : "");
		intent.putExtra(Intent.EXTRA_TEXT, shareInfo.buildWxShareText());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Produces a shareable copy of the current share image in the ".images" disk cache, named
	 * after the local file name plus "_share" and .png for app shares or .jpg otherwise; a local
	 * name "img1" in an article share gives img1_share.jpg. An existing copy is reused. Otherwise
	 * the source file is copied, or failing that the ShareInfo bitmap is written; null results
	 * when neither works.
	 */
	private File genDestImage() {
		ShareInfo.ShareImageInfo shareImageInfo = shareInfo.loadCurrentShareImageInfo(articleContentTransform);
		if (shareImageInfo == null) {
			return null;
		}
		String imageLocalFileName = shareImageInfo.imageLocalFileName;
		if (StringUtils.isBlank(imageLocalFileName)) {
			return null;
		}

		final File imageCacheDir = ImageCache.getDiskCacheDir(context, ".images");
		File destImage = new File(imageCacheDir, imageLocalFileName + "_share" + (isShareApp() ? ".png" : ".jpg"));
		if (!destImage.exists()) {
			if (StringUtils.isNotBlank(imageLocalFileName)) {
				Log.d(TAG, "when post, try local file" + imageLocalFileName);
				File sourceImage = new File(imageLocalFileName);
				if (sourceImage.exists()) {
					try {
						Log.d(TAG, "when post, try local file" + imageLocalFileName + ", exist");
						FileUtils.copyFile(sourceImage, destImage);
						// A successful copy returns at once; an IOException falls through to
						// writing the in-memory bitmap.
						return destImage;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (shareInfo.getShareBitmap() != null) {
				try {
					FileUtils.writeBitmapToFile(shareInfo.getShareBitmap(), destImage);
					return destImage;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached only when neither source produced the file, so callers get null rather than
			// a path to a missing file.
			destImage = null;
		}

		return destImage;
	}

	/**
	 * Attaches the image as a file Uri in EXTRA_STREAM and sets a MIME type matching the extension
	 * chosen in genDestImage; with no image the intent is left unchanged.
	 */
	private void intentSetImage(Intent intent) {
		File destImage = genDestImage();
		if (destImage != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destImage));
			if (isShareApp()) {
				intent.setType("image/png");
			} else {
				intent.setType("image/jpeg");
			}
		}
	}

	public Dialog getDialog() {
		return shareActionDialog;
	}

	public void setWeiboNotBindOnShareCallback(WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
	}

	/**
	 * The Object passed back by VenderLoader is the ShareInfo given to VenderLoader.check in
	 * shareToSns. When bound, coupon shares are checked first, then non-app shares, and app shares
	 * go last with the QR image list; when unbound, the registered callback is told.
	 */
	private class VendorLoaderCehckCallback implements VenderLoader.CheckCallbak {

		final String venderId;

		public VendorLoaderCehckCallback(String venderId) {
			super();
			this.venderId = venderId;
		}

		@Override
		public void onBinded(Object context) {
			ShareInfo shareInfo = (ShareInfo) context;
			if (shareInfo.isShareCoupon()) {
				ShareActivity.startForCoupon(ShareAction.this.context, venderId, shareInfo.getCouponId(), buildWeiboMessage(), shareInfo.getShareImageIndex(),
						shareInfo.getCandiateImages());
			} else if (!isShareApp())
				ShareActivity.start(ShareAction.this.context, venderId, shareInfo.getArticleId(), shareInfo.getShareType(), buildWeiboMessage(),
						shareInfo.getShareImageIndex(), shareInfo.getCandiateImages(), shareInfo.getImageUrl());
			else {
				ShareActivity.startForAppShareResult(ShareAction.this.context, venderId, shareInfo.getShareText(), shareInfo.getImageUrl(), ShareInfo.buildQrImageList());
			}
		}

		@Override
		public void onNotBinded(Object context) {
			ShareInfo shareInfo = (ShareInfo) context;
			weiboNotBindOnShareCallback.onNotBind(shareInfo, venderId);
		}

	}

	/**
	 * Checks binding local-first; the ShareInfo rides along as the context object that the
	 * callback casts back, and 2 plus the navigation flags are passed as the loader expects.
	 */
	private void shareToSns(final String venderId) {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		VenderLoader.check(zhiyueModel, venderId, ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, 2, new VendorLoaderCehckCallback(venderId), shareInfo,
				application.isNav(), application.isFixNav());
	}

	/**
	 * Maps the vendor id to the caller's request code and opens the vendor's bind URL in the
	 * internal browser for a result; unknown ids return at once, and nothing opens when the
	 * vendors list or the vendor is missing. The same request codes must then be passed to
	 * onActivityResult.
	 */
	public static void gotoBindSns(final Activity activity, String venderId, final int request_code_sina_bind, final int request_code_qq_weibo_bind,
			final int request_code_renren_bind) {
		int request_code = -1;
		if (StringUtils.equals(venderId, Vender.SINA_WEIBO_TAG)) {
			request_code = request_code_sina_bind;
		} else if (StringUtils.equals(venderId, Vender.TENGXUN_WEIBO_TAG)) {
			request_code = request_code_qq_weibo_bind;
		} else if (StringUtils.equals(venderId, Vender.RENREN_TAG)) {
			request_code = request_code_renren_bind;
		} else {
			return;
		}

		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		Vendors vendors = application.getZhiyueModel().getVendors();
		if (vendors != null) {
			Vender vendor = vendors.getVendor(venderId);

			if (vendor != null) {
				InternalBrowserFactory.startForResult(activity, "绑定" + vendor.getName(), vendor.getUrl(), request_code, vendor.needCookie());
			}
		}
	}

	/**
	 * Reverses gotoBindSns: request codes that match none of the three are ignored, so a host may
	 * forward every result here. On RESULT_OK the share resumes, checking app first, then coupon,
	 * then article; the text is getShareText() as is, where onBinded uses buildWeiboMessage. A
	 * duplicate-auth result opens a dialog, and any other result shows a bind failure.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, ShareInfo shareInfo, int request_code_sina_bind,
			int request_code_qq_weibo_bind, int request_code_renren_bind) {

		String venderId = null;
		// If the caller passes equal request codes, the first matching branch wins.
		if (requestCode == request_code_sina_bind) {
			venderId = Vender.SINA_WEIBO_TAG;
		} else if (requestCode == request_code_qq_weibo_bind) {
			venderId = Vender.TENGXUN_WEIBO_TAG;
		} else if (requestCode == request_code_renren_bind) {
			venderId = Vender.RENREN_TAG;
		} else {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			Notice.notice(activity, R.string.bind_success);
			if (shareInfo.isShareApp()) {
				ShareActivity.startForAppShareResult(activity, venderId, shareInfo.getShareText(), shareInfo.getImageUrl(), ShareInfo.buildQrImageList());
			} else if (shareInfo.isShareCoupon()) {
				ShareActivity.startForCoupon(activity, venderId, shareInfo.getCouponId(), shareInfo.getShareText(), shareInfo.getShareImageIndex(),
						shareInfo.getCandiateImages());
			} else {
				ShareActivity.start(activity, venderId, shareInfo.getArticleId(), shareInfo.getShareType(), shareInfo.getShareText(), shareInfo.getShareImageIndex(),
						shareInfo.getCandiateImages(), shareInfo.getImageUrl());
			}
		} else if (resultCode == InternalBrowser.RESULT_AUTH_DUPLICATE) {
			new AuthDeduplicateDialog(activity).show(false);
		} else {
			Notice.notice(activity, R.string.bind_fail);
		}
	}

	/**
	 * Opens the SMS composer with no recipient and the built body; the share is committed as soon
	 * as the composer starts, before the user sends anything.
	 */
	private void shareToMessage() {
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", shareInfo.buildMessageBody());
		if (SystemManagers.intentCanBeHandled(context, intent)) {
			context.startActivity(intent);
			commitShareAndShowScoreDialog(SHARE_TARGET_SMS);
		} else {
			Notice.notice(context, "找不到任何分享组件");
		}
	}

	/**
	 * Email share with built title and body and the share image attached when one is available.
	 */
	private void shareToEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String title = shareInfo.buildEmailTitle();
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, shareInfo.buildEmailBody());

		intentSetImage(intent);
		// Set after intentSetImage, so this type overrides the image MIME type while the
		// EXTRA_STREAM attachment stays.
		intent.setType("message/rfc822");
		if (SystemManagers.intentCanBeHandled(context, intent)) {
			context.startActivity(intent);
			commitShareAndShowScoreDialog(SHARE_TARGET_EMAIL);
		} else {
			Notice.notice(context, "找不到任何分享组件");
		}
	}

	/**
	 * Frees the previous WeChat bitmap, checks that the target activity exists (and, for the
	 * timeline, the API version), then fills a preview view with text and title, hiding empty
	 * ones. The image comes from the ShareInfo bitmap (borrowed), else the local file decoded to
	 * the preview size (owned), else a network load; the article route finishes in the load
	 * callback. Whatever remains invalid falls back to the launcher icon before doShareWeiXin.
	 */
	private void shareToWeixin(final boolean wxZone) {
		if (toBeShareBitmap != null) {
			toBeShareBitmap.recycle();
			toBeShareBitmap = null;
		}

		// Read for both targets but only compared on the timeline branch.
		int wxSdkVersion = wxApi.getWXAppSupportAPI();
		if (wxZone) {
			if (weixinZoneAppInfo == null || weixinZoneAppInfo.getIntent() == null) {
				Notice.notice(context, "未检查到本机有安装微信");
				return;
			}
			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				Notice.notice(context, "当前微信版本不支持分享到朋友圈");
				return;
			}
		} else {
			if (weixinFriendAppInfo == null || weixinFriendAppInfo.getIntent() == null) {
				Notice.notice(context, "未检查到本机有安装微信");
				return;
			}
		}

		final View v = LayoutInflater.from(context).inflate(R.layout.dialog_share_to_weichat, null);

		String ShareText = shareInfo.buildWxShareText();

		if (StringUtils.isBlank(ShareText)) {
			v.findViewById(R.id.share_text).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.share_text)).setText(ShareText);
		}

		if (StringUtils.isBlank(shareInfo.getTitle())) {
			v.findViewById(R.id.share_title).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.share_title)).setText(shareInfo.getTitle());
		}

		final ImageView iv = (ImageView) v.findViewById(R.id.share_image);

		// Measuring with UNSPECIFIED gives the size used to sample the decode; the drawing cache
		// lets the confirm handler grab whatever the preview shows.
		iv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		iv.setDrawingCacheEnabled(true);

		// With no candidate images the image steps are skipped and the launcher icon is used
		// below.
		if (shareInfo.getCandiateImages() != null && !shareInfo.getCandiateImages().isEmpty()) {
			ShareInfo.ShareImageInfo shareImageInfo = shareInfo.loadCurrentShareImageInfo(articleContentTransform);
			if (shareImageInfo != null) {
				Bitmap shareBitmap = null;
				if (shareInfo.getShareBitmap() != null && !shareInfo.getShareBitmap().isRecycled()) {
					Log.d(TAG, "bitmap use drawing cache");
					shareBitmap = shareInfo.getShareBitmap();
					// Marked not owned because ShareInfo keeps this bitmap; recycling it here
					// would break later use.
					toBeShareBitmap = new ShareBitmap(shareBitmap, false);
					iv.setImageBitmap(shareBitmap);
				} else {
					String localImageFileName = shareImageInfo.imageLocalFileName;
					File file = new File(localImageFileName);
					Log.d(TAG, "try local image = " + localImageFileName);
					if (file.exists()) {
						// Decoded sampled toward the preview's measured width and height, so this
						// copy is owned and freed on the next share.
						shareBitmap = ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), iv.getMeasuredWidth(), iv.getMeasuredHeight());
						toBeShareBitmap = new ShareBitmap(shareBitmap, true);
						Log.d(TAG, "bitmap use local image file");
					} else {
						Log.d(TAG, "local image = " + localImageFileName + ", not exist");
					}
				}

				if (shareBitmap != null && !shareBitmap.isRecycled()) {
					iv.setImageBitmap(shareBitmap);
				} else {
					ImageWorker.ImageQuery.Callback callback = new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
							toBeShareBitmap = new ShareBitmap(bitmap, true);
							doShareWeiXin(v, wxZone);
						}

					};
					if (isShareApp()) {
						// App shares load into the preview without a callback and continue below
						// at once, so the fallback below sets the launcher icon as
						// toBeShareBitmap.
						imageFetcher.loadImage(shareInfo.getImageUrl(), iv);
					} else {
						String url = shareImageInfo.imageRemoteUrl;
						imageFetcher.loadImageByUrl(url, iv, callback);
						Notice.notice(context, R.string.share_loading);
						// Returning leaves the rest to the callback, which stores the bitmap and
						// opens the confirm dialog once it arrives.
						return;
					}
				}
			}
		}

		// Launcher-icon fallback; the resource bitmap is marked not owned so it is never recycled.
		if (toBeShareBitmap == null || !toBeShareBitmap.isValid()) {
			try {
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					iv.setImageBitmap(bitmap);
					toBeShareBitmap = new ShareBitmap(bitmap, false);
				}
			} catch (Exception e) {
			}
		}
		doShareWeiXin(v, wxZone);
	}

	/**
	 * Repeats the icon fallback because the load callback can deliver a null bitmap, then shows
	 * the confirm dialog with the preview. On confirm, a still-invalid bitmap is taken from the
	 * preview's drawing cache or drawable when candidates exist; an image message is sent when a
	 * valid bitmap exists and sdkVersion() is at least 12, else a text message. The share is
	 * committed in either case.
	 */
	private void doShareWeiXin(final View v, final boolean wxZone) {
		if (toBeShareBitmap == null || !toBeShareBitmap.isValid()) {
			// 使用缺省图
			try {
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_launcher);
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					ImageView iv = (ImageView) v.findViewById(R.id.share_image);
					iv.setImageBitmap(bitmap);
					toBeShareBitmap = new ShareBitmap(bitmap, false);
				}
			} catch (Exception e) {
			}
		}
		CuttViewDialog.createDialog(context, layoutInflater, wxZone ? context.getString(R.string.share_weixin_space_dialog_title) : context
				.getString(R.string.share_weixin_people_dialog_title), v, context.getString(R.string.btn_share), new CuttDialog.ConfirmCallback() {

			@Override
			public void onClick(View view) {
				ImageView iv = (ImageView) v.findViewById(R.id.share_image);

				if (toBeShareBitmap == null || !toBeShareBitmap.isValid()) {
					if (!shareInfo.getCandiateImages().isEmpty()) {
						Bitmap bitmap = iv.getDrawingCache();
						if (bitmap != null) {
							toBeShareBitmap = new ShareBitmap(bitmap, false);
						} else {
							Drawable drawable = iv.getDrawable();
							if (drawable instanceof BitmapDrawable) {
								Bitmap bitmap1 = ((BitmapDrawable) drawable).getBitmap();
								toBeShareBitmap = new ShareBitmap(bitmap1, false);
							}
						}
					}
				}

				if (toBeShareBitmap != null && toBeShareBitmap.isValid() && SystemManagers.sdkVersion() >= 12) {
					shareImgMessageToWx(wxZone, toBeShareBitmap.bitmap);
				} else {
					shareTextMessageToWx(wxZone);
				}

				if (wxZone) {
					commitShareAndShowScoreDialog(SHARE_TARGET_WEIXIN_ZONE);
				} else {
					commitShareAndShowScoreDialog(SHARE_TARGET_WEIXIN);
				}
			}
		});
	}

	/**
	 * With a key, sends an SDK request: the current time in milliseconds as transaction id,
	 * timeline or chat scene, and a webpage object with URL, description and title trimmed to 10
	 * KB, 1 KB and 512 bytes. The thumbnail is set with original true, so the caller's bitmap is
	 * not recycled. A false return from sendReq shows a failure notice. Without a key, the
	 * installed send activity is launched with text and image.
	 */
	private void shareImgMessageToWx(boolean wxZone, Bitmap bitmap) {
		if (StringUtils.isNotBlank(wxKey)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

			WXWebpageObject wxWebpageObject = new WXWebpageObject();
			wxWebpageObject.webpageUrl = trimWxString(shareInfo.getShareUrl(), 10 * 1024);

			Log.d(TAG, "shareInfo.getShareUrl() = " + shareInfo.getShareUrl());
			String shareText = shareInfo.buildWxShareText();

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = wxWebpageObject;
			msg.description = trimWxString(shareText, 1024);
			msg.title = trimWxString((shareInfo.getTitle() != null) ? shareInfo.getTitle() : "", 512);

			if (bitmap != null && !bitmap.isRecycled()) {
				setWxThumbImage(msg, bitmap, true);
			}
			req.message = msg;
			boolean success = wxApi.sendReq(req);

			if (!success) {
				Notice.notice(context, "微信分享失败");
			}
		} else {
			Intent intent;
			// cloneFilter copies action, data, type, component and categories but no extras, so
			// the text and image set next start from a clean intent.
			if (wxZone)
				intent = weixinZoneAppInfo.getIntent().cloneFilter();
			else
				intent = weixinFriendAppInfo.getIntent().cloneFilter();
			intentSetText(intent);
			intentSetImage(intent);
			context.startActivity(intent);
		}
	}

	// 缩略图超过 32KB 时按 0.8 倍递归缩小
	private boolean setWxThumbImage(final WXMediaMessage msg, Bitmap bitmap, boolean original) {
		// setThumbImage encodes the bitmap into msg.thumbData; while that exceeds 32 KB, a copy
		// scaled by 0.8 is tried recursively, each pass cutting the area to 64%, so 300x300
		// becomes 240x240, then 192x192. Copies made here (original false) are recycled once
		// encoded; the caller's bitmap is not. It returns false when scaling yields null, leaving
		// the last, oversized data in thumbData.
		boolean result = true;
		msg.setThumbImage(bitmap);
		if (msg.thumbData.length > 32 * 1024) {
			Bitmap thumb = thumBitmap(bitmap);
			if (thumb != null) {
				if (!original) {
					bitmap.recycle();
				}
				return setWxThumbImage(msg, thumb, false);
			} else {
				if (!original) {
					bitmap.recycle();
				}
				result = false;
			}
		} else {
			if (!original) {
				bitmap.recycle();
			}
		}
		return result;
	}

	/**
	 * Returns a filtered copy at 80% of each side, e.g. 500x400 becomes 400x320.
	 */
	private Bitmap thumBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		float scale = 0.8f;
		matrix.setScale(scale, scale);

		return ImageResizer.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Null becomes empty. A string whose default-charset byte length is at or above the limit is
	 * cut to at most limit/3 characters, and at least one shorter than now, then checked again.
	 * Example: limit 512 and 600 three-byte characters (1800 bytes) give 170 characters, 510
	 * bytes, which stops the recursion.
	 */
	private String trimWxString(String src, int limited) {
		if (src == null)
			src = "";
		else if (src.getBytes().length >= limited) {
			int minLen = Math.min(limited / 3, src.length() - 1);
			src = trimWxString(src.substring(0, minLen), limited);
		}
		return src;
	}

	/**
	 * Text-only counterpart of shareImgMessageToWx: the share text goes in both the text object
	 * (10 KB) and the description (1 KB); sendReq's result is not checked. The intent route sets
	 * only text.
	 */
	private void shareTextMessageToWx(boolean wxZone) {
		if (StringUtils.isNotBlank(wxKey)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

			WXTextObject wxTextObject = new WXTextObject();
			String shareText = shareInfo.buildWxShareText();
			wxTextObject.text = trimWxString(shareText, 10 * 1024);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = wxTextObject;
			msg.description = trimWxString(shareText, 1024);
			msg.title = trimWxString((shareInfo.getTitle() != null) ? shareInfo.getTitle() : "", 512);

			req.message = msg;
			wxApi.sendReq(req);
		} else {
			Intent intent;
			if (wxZone)
				intent = weixinZoneAppInfo.getIntent().cloneFilter();
			else
				intent = weixinFriendAppInfo.getIntent().cloneFilter();
			intentSetText(intent);
			context.startActivity(intent);
		}
	}

	/**
	 * Maps a blank share text to an empty string for ShareActivity.
	 */
	private String buildWeiboMessage() {
		return StringUtils.isBlank(shareInfo.getShareText()) ? "" : shareInfo.getShareText();
	}

	private boolean isShareApp() {
		return shareInfo.isShareApp();
	}

	/**
	 * Does nothing when there is no user or the user is anonymous. Share type -1 reports an app
	 * share, 3 a coupon, 2 a shop through shareArticle with 2, and 1 or 0 an article with 1. Other
	 * types report nothing but still show the dialog as an article share. The dialog appears only
	 * when requested and the context is an Activity.
	 */
	private void commitShareAndShowScoreDialog(String target, boolean needScoreDialog) {
		User user = zhiyueModel.getUser();
		if (user == null || user.isAnonymous()) {
			return;
		}
		FirstOperationScoreDialog.OperationType operationType = FirstOperationScoreDialog.OperationType.SHARE_ARTICLE;
		if (shareInfo.getShareType() == -1) {
			new UserScore(zhiyueModel).shareApp(shareInfo.getShareText(), target, null);
			operationType = FirstOperationScoreDialog.OperationType.SHARE_APP;
		} else if (shareInfo.getShareType() == 3) {
			new UserScore(zhiyueModel).shareCoupon(shareInfo.getArticleId(), target, shareInfo.getShareText(), null, 3, null);
			operationType = FirstOperationScoreDialog.OperationType.SHARE_COUPON;
		} else if (shareInfo.getShareType() == 2) {
			new UserScore(zhiyueModel).shareArticle(shareInfo.getArticleId(), target, shareInfo.getShareText(), null, 2, null);
			operationType = FirstOperationScoreDialog.OperationType.SHARE_SHOP;
		} else if (shareInfo.getShareType() == 1 || shareInfo.getShareType() == 0) {
			new UserScore(zhiyueModel).shareArticle(shareInfo.getArticleId(), target, shareInfo.getShareText(), null, 1, null);
			operationType = FirstOperationScoreDialog.OperationType.SHARE_ARTICLE;
		}

		if (needScoreDialog && (context instanceof Activity)) {
			new FirstOperationScoreDialog((Activity) context, operationType, null).show(null, null);
		}
	}

	/**
	 * Default form used by every share path, always asking for the score dialog.
	 */
	private void commitShareAndShowScoreDialog(String target) {
		commitShareAndShowScoreDialog(target, true);
	}
}
