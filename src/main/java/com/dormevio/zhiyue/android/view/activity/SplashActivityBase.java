/*
 * Runs the startup splash screen and decides when to leave it for the main screen. onCreate
 * restores or sets two flags: runnedInset, which says whether the region step has run, and
 * waitResult, which says the region picker is still open. It then either jumps straight to main
 * for a notice or draft launch, or calls init and showAd. Results from the login, ad and region
 * screens reach onActivityResult and feed finish(int), which merges bits into finishMask.
 * enterMainImpl starts the main screen once no region choice is pending. Subclasses supply
 * tryEnter, key handling and the delayed finish.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.region.PortalRegionListActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class SplashActivityBase extends FrameActivityBase {

	private static final String TAG = "SplashActivityBase";
	/**
	 * Bundle keys for runnedInset and waitResult, so a recreated splash neither repeats the region
	 * step nor enters main while the picker is still open.
	 */
	protected static final String RUNNED_INSET = "RUNNED_INSET";
	protected static final String WARTING_RESULT = "WARTING_RESULT";
	protected static final int REQUEST_CODE_LOGIN = 1;
	protected static final int REQUEST_CODE_AD = 2;
	protected static final int REQUEST_CODE_REGION = 3;

	protected Bitmap backGround = null;
	protected ZhiyueScopedImageFetcher imageFetcher;
	protected ZhiyueApplication application;
	protected boolean loading = false;

	protected View loginButton;

	/**
	 * Finish bits. The three 1-valued masks all set the same low bit, and the ad sets bit 2, so a
	 * full mask of 3 needs one 1-source and the ad to have reported.
	 */
	protected int FINISH_MASK_FINISH_DIRECT = 3;
	protected int FINISH_MASK_APPSTARTUP_TIMEOUT = 1;
	protected int FINISH_MASK_APPSTARTUP_FINISHED = 1;
	protected int FINISH_MASK_LOGIN_FINISHED = 1;
	protected int FINISH_MASK_SHOWAD_FINISHED = 2;

	int finishMask = 0;
	protected boolean runnedInset = true;
	protected boolean waitResult = false;

	/**
	 * Launches the region picker when regions are enabled and there is no user or the user has no
	 * region. It then sets waitResult so enterMainImpl holds off until onActivityResult clears it;
	 * it returns true exactly in that case.
	 */
	protected boolean runInset() {
		if (application.getAppParams().isRegionEnabled()
				&& (application.getZhiyueModel().getUser() == null || application
						.getZhiyueModel().getUser().getRegion() == null)) {
			PortalRegionListActivity.startForResult(getActivity(),
					REQUEST_CODE_REGION, null, "");
			waitResult = true;
			return true;
		}

		return false;
	}

	/**
	 * runnedInset is set before calling runInset, so the region check runs at most once per
	 * splash, including across recreation.
	 */
	protected void enterMainImpl() {
		if (!runnedInset) {
			runnedInset = true;
			if (runInset()) {
				return;
			}
		}

		if (!waitResult) {
			// Main is started only when ActivityManager.containAndRemove returns true for this
			// activity, while finish() below runs regardless. Both the notice JSON and the notice
			// tag are read from the launching intent.
			if (ActivityManager.getInstance().containAndRemove(this)) {
				String noticeType = getNoticeJson();
				String draft = getDraft();
				String notice = getNoticeTag();

				MainActivityFactory.supperStart(getActivity(), application,
						noticeType, notice, draft);
				getActivity().overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			}
			finish();
		}
	}

	/**
	 * @param finishmask
	 *            bits merged into the finish mask; when a splash ad is stored,
	 *            the main screen is entered only once the mask equals
	 *            FINISH_MASK_FINISH_DIRECT
	 */

	public void finish(int finishmask) {

		// Bits accumulate with OR, so reporting the same bit twice changes nothing. For example,
		// login result 1 gives mask 1 and no entry; the ad result 2 then gives mask 3 and main is
		// entered.
		finishMask |= finishmask;

		String strname = application.getAppContext().getUserSettings()
				.getStoredSplashName();
		// With no stored splash ad there is nothing to wait for, so any call enters main at once.
		if (StringUtils.isNotBlank(strname)) {
			if (finishMask == FINISH_MASK_FINISH_DIRECT) {
				enterMainImpl();
			}
		} else {
			enterMainImpl();
		}
	}

	protected void asyncResDownload() {
		downloadSplash();
	}

	/**
	 * Fetches the splash ad for the next launch and records it in user settings only after the
	 * file is saved locally. showAd and SplashAdActivity later rebuild the same image URL from
	 * those stored values.
	 */
	protected void downloadSplash() {
		final AppResource appResource = application.getZhiyueModel()
				.getAppResource();
		if (appResource != null) {
			String strUrl = appResource.getSplash();
			if (StringUtils.isBlank(strUrl)) {
				// A blank splash URL stores an empty name with the default 640x1136 size and 4
				// seconds, which switches the ad off on later launches.
				application.getAppContext().getUserSettings()
						.setSplashStoreInfo("", 640, 1136, 4);
				// 如果splash为空时 是相当于广告消失啦
			} else {
				// The requested image size is fitted to the screen width, and genImageUrl0 encodes
				// it in the URL. SplashAdActivity must compute the same size so that it finds the
				// same local file.
				ImageUtils.ImageDrawInfo info = ImageUtils
						.fixWidthOptimizeDrawInfoForStart(
								appResource.getSplashWidth(),
								appResource.getSplashHeight(),
								application.getSystemManager()
										.getDisplayMetrics().widthPixels);
				String imageUrl = ZhiyueUrl.genImageUrl0(strUrl,
						info.imageWidth, info.imageHeight);
				imageFetcher.loadImageToLocal(imageUrl,
						new ImageWorker.Download2LocalCallback() {

							// Lives in the anonymous callback, and the retry passes this same
							// callback, so a failed download is retried only once.
							private boolean retried = false;

							@Override
							public void handle(boolean success, String url,
									File localFile) {
								if (success) {
									application
											.getAppContext()
											.getUserSettings()
											.setSplashStoreInfo(
													appResource.getSplash(),
													appResource.getSplashWidth(),
													appResource
															.getSplashHeight(),
													appResource.getSplashTime());
								} else if (!retried) {
									retried = true;
									imageFetcher.loadImageToLocal(url, this);
								}
							}
						});
			}
		}
	}

	/**
	 * Recycles any previous bitmap, then decodes the welcome image from the asset raw/bg_welcome.
	 * Any exception there is ignored and the drawable bg_welcome is used instead.
	 */
	protected void setBackGround() {

		if (backGround != null && !backGround.isRecycled()) {
			backGround.recycle();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		InputStream in = null;
		try {
			in = getAssets().open("raw/bg_welcome");
			backGround = ImageResizer.decodeStream(in);
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (backGround == null) {
			backGround = ImageResizer.decodeResource(getResources(),
					R.drawable.bg_welcome, options);
		} else {
			Log.d(TAG, "read bg_welcom from assets success");
		}

		if (backGround != null) {

			// The view is sized to the screen width and the user frame height, and
			// setLayoutParamsForCropHead fits the bitmap to that area.
			int height = application.getSystemManager().getUserFrameHeight();
			int width = application.getSystemManager().getDisplayMetrics().widthPixels;

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			ImageUtils.setLayoutParamsForCropHead(layoutParams, width, height,
					backGround);

			((ImageView) getActivity().findViewById(R.id.bg))
					.setLayoutParams(layoutParams);

			((ImageView) findViewById(R.id.bg))
					.setImageDrawable(new BitmapDrawable(backGround));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Login result code 1 counts toward the finish mask, and code 2 goes back through
		// tryEnter. Other codes leave the splash as it is.
		case REQUEST_CODE_LOGIN:

			switch (resultCode) {
			case 1:
				finish(FINISH_MASK_LOGIN_FINISHED);
				break;
			case 2:
				tryEnter();
				break;
			default:
				break;
			}
			break;

		case REQUEST_CODE_AD:
			finish(FINISH_MASK_SHOWAD_FINISHED);
			break;
		// waitResult is cleared in every case. Main is entered only when a region came back;
		// without one the splash stays up. The region is saved only if a user exists.
		case REQUEST_CODE_REGION:
			waitResult = false;

			if (data != null) {
				PortalRegion pr = PortalRegionListActivity
						.getPortalRegionForResult(data);
				if (pr != null) {
					if (application.getZhiyueModel().getUser() != null) {
						application.getZhiyueModel().getUser().setRegion(pr);
					}
					enterMainImpl();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		return onKeyDownImpl(keyCode, evt);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(RUNNED_INSET, runnedInset);
		outState.putBoolean(WARTING_RESULT, waitResult);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ZhiyueApplication) getApplication();

		// On a fresh start the region step counts as already done when regions are disabled or
		// this is a sub app.
		if (savedInstanceState != null) {
			runnedInset = savedInstanceState.getBoolean(RUNNED_INSET, true);
			waitResult = savedInstanceState.getBoolean(WARTING_RESULT, false);
		} else {
			runnedInset = !(application.getAppParams().isRegionEnabled()) || application.isSubApp();
			waitResult = false;
		}

		setContentView(R.layout.splash);
		application.initPush();
		imageFetcher = application.createScopedImageFetcher();

		loginButton = findViewById(R.id.btn_login);

		String noticeJson = getNoticeJson();
		String draft = getDraft();

		// 如果是收到 通知或是广告
		boolean canShortcut = false;
		// A launch carrying a draft or notice JSON may skip the splash. This happens only if the
		// user, user id and app clips all load from local storage.
		if (StringUtils.isNotBlank(draft) || StringUtils.isNotBlank(noticeJson)) {
			canShortcut = true;
		}

		if (canShortcut) {
			try {
				ZhiyueModel zhiyueModel = application.getZhiyueModel();
				zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL, application.isNav(),
						application.isFixNav());
				if (zhiyueModel.getUser() != null
						&& zhiyueModel.getUserId() != null) {
					// 如果有用户信息时
					if (zhiyueModel.getAppClips() == null) {
						zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL,
								application.isNav(), application.isFixNav());
					}
					if (zhiyueModel.getAppClips() != null) {
						// 如果 订阅栏 信息也有时 直接进入

						String noticeTag = getNoticeType();
						int noticeId = getNoticeId();

						NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

						// For ORDER, SHOPER and GROUP_PRODUCT_NOTICE with a nonzero id, only that
						// notification is cancelled. Otherwise every notification is cancelled and
						// notice history is cleared.
						if ((StringUtils.equals(noticeTag,
								NoticeType.ORDER.toString())
								|| StringUtils.equals(noticeTag,
										NoticeType.SHOPER.toString())
								|| StringUtils.equals(noticeTag, NoticeType.GROUP_PRODUCT_NOTICE.toString()))
								&& noticeId != 0) {
							nm.cancel(noticeId);
						} else {
							nm.cancelAll();
							application.getNoticeServiceImpl().clearHistory();
						}
						// Mask 3 equals FINISH_MASK_FINISH_DIRECT, so main is entered even when an
						// ad is stored. The return skips init and showAd.
						finish(FINISH_MASK_FINISH_DIRECT);
						return;
					}
				}
			} catch (Exception e) {
			}
		} else {
			application.getZhiyueModel().log(LoggerProvider.Type.app, LoggerProvider.Action.start, null, null, null);
		}

		init();
		showAd();
	}

	/**
	 * After a 1000 ms delay, opens the stored ad with its saved size and duration. Its
	 * REQUEST_CODE_AD result later sets bit 2 of the mask.
	 */
	protected void showAd() {
		final String imageid = application.getAppContext().getUserSettings()
				.getStoredSplashName();
		if (StringUtils.isNotBlank(imageid)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					int timeInt = application.getAppContext().getUserSettings()
							.getStoredSplashTime();
					int imageWidth = application.getAppContext()
							.getUserSettings().getStoredSplashWidth();
					int imageHeight = application.getAppContext()
							.getUserSettings().getStoredSplashHeight();
					SplashAdActivity.startForResult(getActivity(), imageid,
							imageWidth, imageHeight, timeInt, REQUEST_CODE_AD);
				}
			}, 1000);
		}
	}

	protected String getNoticeTag() {
		return SplashActivityFactory.getNoticeType(getIntent());
	}

	protected String getNoticeJson() {
		return SplashActivityFactory.getNoticeJson(getIntent());
	}

	protected String getNoticeType() {
		return SplashActivityFactory.getNoticeType(getIntent());
	}

	protected int getNoticeId() {
		return SplashActivityFactory.getNoticeId(getIntent());
	}

	protected String getDraft() {
		return SplashActivityFactory.getDraft(getIntent());
	}

	/**
	 * showLoading and hideLoading only flip the loading flag.
	 */
	protected void showLoading() {
		loading = true;
	}

	protected void hideLoading() {
		loading = false;
	}

	protected void init() {

	}

	protected abstract boolean isSubMain();

	/**
	 * In a VIP system with no user, the vendor query runs first. If it still yields no user, the
	 * login button and hint are shown and the watermark is hidden. Login then returns through
	 * REQUEST_CODE_LOGIN.
	 */
	protected void checkVipLogic() {
		boolean isVipSystem = application.isVipSystem();
		if (isVipSystem) {
			Log.d(TAG, "vip system");

			if (application.getZhiyueModel().getUser() != null) {
				Log.d(TAG, "vip system is logged in");
				tryEnter();
			} else {
				VendorQueryTask task = new VendorQueryTask(this);
				task.setCallback(new VendorQueryTask.Callback() {
					@Override
					public void success() {
						Log.d(TAG, "VendorQueryTask callbacked");
						if (application.getZhiyueModel().getUser() != null) {
							Log.d(TAG, "vip system is logged in");
							tryEnter();
						} else {

							Log.d(TAG, "vip system not a vip");
							// VipLogout is started only on the app's first use.
							if (application.isFirstTime()) {
								Log.d(TAG, "vip system first time used");
								new VipLogout(getActivity()).execute();
							} else {
								Log.d(TAG,
										"vip system, not the first time used");
							}

							hideLoading();
							loginButton.setVisibility(View.VISIBLE);
							findViewById(R.id.hint).setVisibility(View.VISIBLE);
							findViewById(R.id.watermark).setVisibility(
									View.GONE);

							loginButton
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											VipLoginActivity.startForResult(
													getActivity(),
													REQUEST_CODE_LOGIN);
										}
									});
						}
					}
				});
				task.execute();
			}
		} else {
			tryEnter();
			Log.d(TAG, "not a vip system");
		}
	}

	public abstract boolean onKeyDownImpl(int keyCode, KeyEvent evt);

	protected abstract void tryEnter();

	protected abstract void setDelayFinishSplash();

	@Override
	protected void onResume() {
		super.onResume();
		// Image loading is resumed on resume; on pause, pending tasks end early and the cache is
		// flushed.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the background bitmap and drops the reference, so the setBackGround guard sees
		// null.
		if (backGround != null && !backGround.isRecycled()) {
			backGround.recycle();
			backGround = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	protected void initWatermark() {
		if (application.needWaterMark()) {
			findViewById(R.id.watermark).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.watermark).setVisibility(View.GONE);
		}
	}
}
