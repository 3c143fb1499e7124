/*
 * Runs the main settings screen built from a preference XML. onCreate loads the preferences, then
 * bind() copies current values from the app's UserSettings into each widget. bind() also attaches
 * listeners that write changes back, open other screens or start tasks. It logs a settings event
 * trace and creates a ShareAppController, whose activity results are forwarded from
 * onActivityResult. The cache entry first shows a placeholder; an async task then measures the
 * cache size and only afterwards makes the entry clickable to clear it. The header buttons close
 * the screen or open the about page, and finish adds a custom exit animation.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.ClearCacheTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CustomSeekbarPreference;
import com.dormevio.zhiyue.android.view.activity.FeedbackActivity;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.ZhiyuePreferenceActivity;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.update.UpdateController;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;

/**
 * 设置页面
 */
public class SettingActivity extends ZhiyuePreferenceActivity implements
		FrameActivity.FrameHeader2btn {
	/**
	 * Request codes handed to ShareAppController for its account-binding flows; their results come
	 * back through onActivityResult.
	 */
	final static int BIND_SINA_FOR_SHARE_FLAG = 1;
	final static int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	final static int BIND_RENREN_FOR_SHARE_FLAG = 3;

	private static final String LOG_TAG = SettingActivity.class.getName();

	ZhiyueApplication application;
	private UpdateController updateController;
	private AlertDialog bindsnsDialog;

	ShareAppController shareAppController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ZhiyueApplication) getApplication();
		setContentView(R.layout.setting);
		// The preferences must be loaded before bind(), which looks each one up by key.
		addPreferencesFromResource(R.xml.preferences);
		getListView().setItemsCanFocus(true);

		bind();

		ZhiyueEventTrace.goSetting(this);

		// Created after bind(), which is fine because its listeners only use the controller later,
		// on a click.
		shareAppController = new ShareAppController(this,
				BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG,
				BIND_RENREN_FOR_SHARE_FLAG);
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is applied right after super.finish, so every exit through finish,
		// including the left header button, uses these animations.
		overridePendingTransition(R.anim.fade_in_with_scale,
				R.anim.push_down_out);
	}

	/**
	 * Offers to bind social accounts for sharing; confirming opens SettingSNSConnectionActivity,
	 * and the second callback is null, so the other button only closes the dialog.
	 */
	private void showBindsnsDialog() {
		CuttDialog.createConfirmDialog(this, getLayoutInflater(),
				getString(R.string.title_activity_setting_sns_connection),
				getString(R.string.setting_sns_connection_to_share),
				getString(R.string.msg_immediate),
				getString(R.string.msg_ok), false,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						SettingSNSConnectionActivity.start(SettingActivity.this);
					}
				}, null);
	}

	private void bind() {
		// Each cast assumes the XML declares that key with this preference type; a wrong type
		// throws ClassCastException, and a missing key throws NullPointerException when first
		// used.
		CheckBoxPreference autoShareLike = (CheckBoxPreference) findPreference("sns_auto_share");
		ListPreference readMode = (ListPreference) findPreference("network_saving");
		CheckBoxPreference getMoreByWifi = (CheckBoxPreference) findPreference("enable_wifi_auto_download");
		ListPreference fontSize = (ListPreference) findPreference("font_size");
		CustomSeekbarPreference screenBrightness = (CustomSeekbarPreference) findPreference("screen_brightness");
		PreferenceScreen feedback = (PreferenceScreen) findPreference("feedback");
		PreferenceScreen checkUpdate = (PreferenceScreen) findPreference("check_update");
		PreferenceScreen shareApp = (PreferenceScreen) findPreference("share_app");
		PreferenceScreen notification = (PreferenceScreen) findPreference("notification");

		screenBrightness.setActivity(this);

		final PreferenceScreen clearCache = (PreferenceScreen) findPreference("clear_cache");

		final PreferenceScreen qrscan = (PreferenceScreen) findPreference("qrscan");
		qrscan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				QrScanActivityFactory.start(getActivty(), null, qrscan
						.getTitle().toString());
				return false;
			}
		});

		// With sharing fully closed, the auto-share box gets neither its stored value nor a
		// listener.
		if (application.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE) {
			autoShareLike.setChecked(application.autoShare());
			autoShareLike
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							boolean on = Boolean.parseBoolean(newValue
									.toString());
							application.getUserSettings().setAutoShareLike(on);

							ZhiyueEventTrace.setAutoShare(SettingActivity.this,
									on);

							User user = application.getZhiyueModel().getUser();
							// 允许 开启分享
							if ((isUserAnonymous(user) || !user.getVendors()
									.hasBinded()) && on) {
								showBindsnsDialog();
							}
							// Returns true even when the dialog is shown, so the box keeps the new
							// value whether or not an account is bound.
							return true;
						}
					});
		}

		getMoreByWifi.setChecked(application.getUserSettings()
				.isGetMoreByWifi());
		getMoreByWifi
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean on = Boolean.parseBoolean(newValue.toString());
						application.getUserSettings().setGetMoreByWifi(on);
						// The network receiver's registration follows the Wi-Fi auto-download
						// setting, registering on enable and unregistering on disable.
						if (on) {
							Log.d(LOG_TAG, "registe network receiver");
							NetworkReceiver.register(application.getAppContext());
						} else {
							Log.d(LOG_TAG, "unregiste network receiver");
							NetworkReceiver.unresister(getApplication());
						}
						return true;
					}
				});

		readMode.setValue(application.getUserSettings().getReadMode());
		readMode
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Log.i(LOG_TAG, "read mode = " + newValue);
						application.getUserSettings().setReadMode(
								newValue.toString());
						Log.i(LOG_TAG,
								"read mode = "
										+ application.getUserSettings()
												.getReadMode());
						return true;
					}
				});

		// The stored font size must match one of the list's entry values for an item to show as
		// selected.
		fontSize.setValue(application.getUserSettings().getArticleFontSize());
		fontSize
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						Log.i(LOG_TAG, "font size = " + newValue);
						String newFontSize = newValue.toString();
						application.getUserSettings().setArticleFontSize(
								newFontSize);
						Log.i(LOG_TAG,
								"font size = "
										+ application.getUserSettings()
												.getArticleFontSize());

						ZhiyueEventTrace.setFontSize(SettingActivity.this,
								newFontSize);
						return true;
					}
				});

		// The placeholder summary stays until measurement finishes; no click listener exists
		// before then, so tapping the entry early does nothing.
		clearCache.setSummary(getString(R.string.calculation_cache));
		new GenericAsyncTask<Long>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = application.getSystemManager()
						.getAppCacheUsageSize();
			}
		}.setCallback(new GenericAsyncTask.Callback<Long>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception ex, Long result, int count) {
				// On failure an error notice is shown, and the entry keeps its placeholder and
				// never becomes clickable.
				if (ex != null)
					notice(getString(R.string.error_unknown) + ex.getMessage());
				else {
					final long cacheDirUsage = result;
					// Example: 3,145,728 bytes gives k = 3072 and m = 3.0, shown in M. Because the
					// test is strictly m > 1, exactly 1,048,576 bytes gives m = 1.0 and is shown
					// as 1024 in K.
					double k = cacheDirUsage / 1024.0;
					double m = k / 1024.0;
					String cache_msg = getString(R.string.current_cache)
							+ (m > 1 ? StringUtils.parseFloat(m) + "M"
									: (StringUtils.parseFloat(k) + "K"));
					clearCache.setSummary(cache_msg);
					clearCache
							.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
								@Override
								public boolean onPreferenceClick(Preference preference) {
									// The task receives the size measured when the screen opened;
									// later clicks reuse that value without measuring again.
									new ClearCacheTask(SettingActivity.this,
											cacheDirUsage).execute();
									return true;
								}
							});
				}
			}
		}).execute();

		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingActivity.this,
						FeedbackActivity.class));
				return true;
			}
		});

		checkUpdate
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						checkNewVersion(true);
						return true;
					}
				});

		shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				shareAppController.shareAppInfo();
				return true;
			}
		});

		notification
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						NotificationSettingActivity.start(getActivty());
						return true;
					}
				});
	}

	private boolean isUserAnonymous(User user) {
		// A missing user counts as anonymous.
		return user == null || user.isAnonymous();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is forwarded, and the controller is expected to pick out its own request
		// codes 1 to 3.
		shareAppController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The update controller is created once and reused. If no download directory is available, the
	 * call does nothing and shows no feedback. Passing true marks the check as started by the
	 * user.
	 */
	private synchronized void checkNewVersion(boolean isManuallyCheck) {
		File downloadDir = application.getSystemManager().getDownloadDir();
		if (downloadDir != null) {
			Log.d(LOG_TAG, "download dir = " + downloadDir);
			if (updateController == null)
				updateController = new UpdateController(application, this,
						downloadDir.toString());
			updateController.execute(application.getUserSettings(),
					isManuallyCheck);
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onAbout();
	}

	private void onAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

}
