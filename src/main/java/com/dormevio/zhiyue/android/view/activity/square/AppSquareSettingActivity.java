/*
 * Builds the app square settings screen from a preference XML resource and wires up each entry.
 * Font size is saved to user settings. The clear-cache entry shows current cache usage and runs a
 * clearing task. Other entries open the SNS binding, feedback and about screens. Sharing the app
 * builds share info from the app's QR image and name. If the chosen network is not bound, the user
 * is sent to bind it under one of three request codes, and onActivityResult rebuilds the same
 * share info when that screen returns.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.ClearCacheTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CustomSeekbarPreference;
import com.dormevio.zhiyue.android.view.activity.FeedbackActivity;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ZhiyuePreferenceActivity;
import com.dormevio.zhiyue.android.view.activity.community.AppShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.setting.SettingSNSConnectionActivity;

import java.io.File;

/**
 * 应用广场设置页面
 */
public class AppSquareSettingActivity extends ZhiyuePreferenceActivity
		implements FrameActivity.FrameHeader2btn {

	private static final String LOG_TAG = AppSquareSettingActivity.class
			.getName();

	/**
	 * Set in onCreate before bind runs, because bind and the sharing code get their managers and
	 * settings through it.
	 */
	ZhiyueApplication application;

	/**
	 * 绑定微博, 用QQ微博做分享
	 */
	static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	/**
	 * 绑定新浪, 用来做分享
	 */
	static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	/**
	 * 绑定人人，用来做分享
	 */
	static final int BIND_RENREN_FOR_SHARE_FLAG = 3;
	/**
	 * Taken from the application in onCreate; it supplies both the share text and the QR image
	 * URL.
	 */
	AppShareMaker appShareMaker;
	String imageUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_square_setting);

		application = (ZhiyueApplication) getApplication();
		appShareMaker = application.getAppShareMaker();
		// The QR image URL is read once here and reused both in shareAppInfo and when a bind
		// screen returns.
		imageUrl = appShareMaker.appInfo.appQrImage;

		addPreferencesFromResource(R.xml.global_preferences);
		// Lets focusable widgets inside the preference rows receive focus.
		getListView().setItemsCanFocus(true);
 
		bind();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		Intent it = new Intent(this, AboutActivity.class);
		startActivity(it);
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Each key must exist in global_preferences with the type it is cast to, since the results are
	 * used without null checks.
	 */
	private void bind() {
		final ListPreference fontSize = (ListPreference) findPreference("font_size");
		CustomSeekbarPreference screenBrightness = (CustomSeekbarPreference) findPreference("screen_brightness");
		PreferenceScreen bindSNS = (PreferenceScreen) findPreference("sns_connection");
		PreferenceScreen feedback = (PreferenceScreen) findPreference("feedback");
		PreferenceScreen shareApp = (PreferenceScreen) findPreference("share_app");

		screenBrightness.setActivity(this);

		final PreferenceScreen clearCache = (PreferenceScreen) findPreference("clear_cache");
		final UserSettings userSettings = application.getAppContext()
				.getUserSettings();

		// Shows the stored font size as the selected entry when the screen opens.
		fontSize.setValue(userSettings.getArticleFontSize());
		fontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				Log.i(LOG_TAG, "font size = " + newValue);
				String newFontSize = newValue.toString();
				userSettings.setArticleFontSize(newFontSize);
				Log.i(LOG_TAG, "font size = "
						+ userSettings.getArticleFontSize());
				// Returning true lets the ListPreference accept and store the new value as well.
				return true;
			}
		});

		final long cacheDirUsage = application.getSystemManager()
				.getAppCacheUsageSize();
		// Usage is treated as bytes and divided into K and M, and M is used only when it is above
		// 1. So 3,145,728 gives 3M and 512,000 gives 500K. Exactly 1,048,576 gives 1024K, since 1
		// is not above 1.
		double sizeOfK = cacheDirUsage / 1024d;
		double sizeOfM = sizeOfK / 1024d;
		String cache_msg = getString(R.string.current_cache)
				+ (sizeOfM > 1 ? StringUtils.parseFloat(sizeOfM) + "M"
						: StringUtils.parseFloat(sizeOfK) + "K");
		clearCache.setSummary(cache_msg);
		clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The task gets the usage measured when the screen was built, not a fresh figure.
				new ClearCacheTask(AppSquareSettingActivity.this, cacheDirUsage)
						.execute();
				return true;
			}
		});

		bindSNS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				SettingSNSConnectionActivity.start(AppSquareSettingActivity.this);
				return true;
			}
		});

		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(AppSquareSettingActivity.this,
						FeedbackActivity.class));
				return true;
			}
		});

		shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				shareAppInfo();
				return true;
			}
		});

	}

	/**
	 * Builds share info from the share text, the QR image URL and the name from appChName(),
	 * leaving the other fields empty. It then starts a ShareAction with an image fetcher created
	 * for this call.
	 */
	private synchronized void shareAppInfo() {
		String filePath = application.getArticleContentTransform()
				.getLocalImageFileName(imageUrl);
		ShareInfo shareInfo = new AppShareInfo("", appShareMaker.getWeiboAppShareInfoText(null), imageUrl, "", "", "", application.getBaseAppParams().appChName());
		ZhiyueScopedImageFetcher scopedImageFetcher = application
				.createScopedImageFetcher();
		File file = new File(filePath);
		// If the QR image is not yet at its local file path, starts loading it there.
		if (!file.exists()) {
			scopedImageFetcher.loadImageToLocal(imageUrl);
		}
		new ShareAction(AppSquareSettingActivity.this, shareInfo,
				scopedImageFetcher, application.getZhiyueModel(),
				application.getArticleContentTransform(), getLayoutInflater(),
				new ShareAction.WeiboNotBindOnShareCallback() {
					@Override
					public void onNotBind(ShareInfo shareInfo, String snsType) {
						ShareAction.gotoBindSns(getActivty(), snsType,
								BIND_SINA_FOR_SHARE_FLAG,
								BIND_QQ_WEIBO_FOR_SHARE_FLAG,
								BIND_RENREN_FOR_SHARE_FLAG);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the three bind request codes are handled. The share info is rebuilt the same way as
		// in shareAppInfo and passed on with the result, so the share can continue after binding.
		switch (requestCode) {
		case BIND_SINA_FOR_SHARE_FLAG:
		case BIND_QQ_WEIBO_FOR_SHARE_FLAG:
		case BIND_RENREN_FOR_SHARE_FLAG:
			AppShareInfo appShareInfo = new AppShareInfo("",
					appShareMaker.getWeiboAppShareInfoText(null), imageUrl, "",
					"", "", application.getBaseAppParams().appChName());
			ShareAction.onActivityResult(requestCode, resultCode, data,
					getActivty(), appShareInfo, BIND_SINA_FOR_SHARE_FLAG,
					BIND_QQ_WEIBO_FOR_SHARE_FLAG, BIND_RENREN_FOR_SHARE_FLAG);
		}
	}
}
