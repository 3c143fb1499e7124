/*
 * Checks the server for a newer app version and either asks the user what to do or downloads it
 * without asking. `execute` picks the path. A manual check shows a blocking progress dialog and
 * then a notice, no-update or error dialog. An automatic check runs only while the user settings
 * flag asks for it, and downloads in the background only on Wi-Fi. A non-blank minimum version
 * marks the update as forced, which selects the forced dialog and sets `forceUpdate` for the
 * updater. Every download goes through `startDownload`, always into the `downloadPath` given at
 * construction.
 */
package com.dormevio.zhiyue.android.view.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.update.AppUpdater;
import com.dormevio.zhiyue.android.update.VersionChecker;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class UpdateController {
	static final String TAG = "UpdateController";

	final ZhiyueApplication application;
	final Activity activity;
	final String downloadPath;

	public UpdateController(ZhiyueApplication application, Activity activity,
			String downloadPath) {
		super();
		this.application = application;
		this.activity = activity;
		this.downloadPath = downloadPath;
	}

	/**
	 * A manual check takes precedence, and `userSettings` is read only when `isManuallyCheck` is
	 * false; with both false nothing happens.
	 */
	public void execute(final UserSettings userSettings, boolean isManuallyCheck) {
		ZhiyueModel zhiyueModel = application.getBaseZhiyueModel();
		if (isManuallyCheck) {
			// The dialog cannot be cancelled by the user, so each of the three callbacks below
			// must dismiss it before showing its own dialog.
			final ProgressDialog pb = initProgressDialog();
			pb.show();
			VersionChecker checker = new VersionChecker(zhiyueModel, activity);
			checker.setCallback(new VersionChecker.Callback() {

				@Override
				public void newVersion(String minVer, String url,
						String version, String desc) {
					Log.d(TAG, "get new version, url = " + url + ", desc = "
							+ desc);
					pb.dismiss();
					showNoticeDialog(minVer, url, version, desc);
				}

				@Override
				public void noNewVersion() {
					pb.dismiss();
					createNoUpdateDialog();

				}

				@Override
				public void onError(Exception e) {
					pb.dismiss();
					createHasErrorDialog();

				}
			}).check();
		} else if (userSettings.isNeedCheckUpdate()) {
			VersionChecker checker = new VersionChecker(zhiyueModel, activity);
			checker.setCallback(new VersionChecker.Callback() {

				@Override
				public void newVersion(String minVer, String url,
						String version, String desc) {
					Log.d(TAG, "get new version " + version + ", url = " + url
							+ ", desc = " + desc);
					// Without Wi-Fi the flag is left unchanged, so a later automatic check tries
					// again instead of downloading over mobile data.
					if (application.getSystemManager().isWifiConnected()) {
						userSettings.setNeedCheckUpdate(false);
						// The download runs in the background and is forced only when the server
						// sent a minimum version.
						startDownload(url, desc, true,
								StringUtils.isNotBlank(minVer));
					}
				}

				@Override
				public void noNewVersion() {
					Log.d(TAG, "no new version");
					// Clearing the flag stops further automatic checks until something sets it
					// again.
					userSettings.setNeedCheckUpdate(false);
				}

				@Override
				public void onError(Exception e) {
					Log.d(TAG, "on error");
					// The flag stays set after a failure, so the next automatic check retries.
					userSettings.setNeedCheckUpdate(true);
				}
			}).check();
		}
	}

	private ProgressDialog initProgressDialog() {
		ProgressDialog pb = new ProgressDialog(activity);
		pb.setMessage(activity.getText(R.string.checking_update));
		// Keeps the user from dismissing the dialog while the check is still running.
		pb.setCancelable(false);
		pb.setInverseBackgroundForced(false);
		return pb;
	}

	private void createNoUpdateDialog() {
		CuttDialog.createAlertDialog(activity, activity.getLayoutInflater(),
				activity.getString(R.string.has_no_new_version),
				activity.getString(R.string.has_no_new_version_msg),
				activity.getString(R.string.btn_ok), false, true, null);
	}

	private void createHasErrorDialog() {
		CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
				activity.getString(R.string.has_error),
				activity.getString(R.string.has_error_msg),
				activity.getString(R.string.btn_ok), true,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {

					}
				});
	}

	private void showNoticeDialog(final String minVer, final String apkUrl,
			final String newVersion, final String newVersionDesc) {
		// With a blank `minVer` the update is optional; any other value, such as "2.0", shows the
		// forced dialog.
		if (StringUtils.isBlank(minVer)) {
			showUpdate(apkUrl, newVersion, newVersionDesc);
		} else {
			showForceUpdate(minVer, apkUrl, newVersion, newVersionDesc);
		}
	}

	private void showForceUpdate(final String minVer, final String apkUrl,
			final String newVersion, final String newVersionDesc) {
		// The second button finishes the activity through the application, so the only way to stay
		// in the app is to update.
		CuttDialog.createConfirmDialog(
				activity,
				activity.getLayoutInflater(),
				activity.getString(R.string.perform_update_before_download_force),
				newVersionDesc,
				activity.getString(R.string.perform_update_btn),
				activity.getString(R.string.perform_exit_btn),
				false,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						ZhiyueEventTrace.updateApp(activity, "try update");
						// A forced update the user chose runs as a foreground download.
						startDownload(apkUrl, newVersionDesc, false, true);
					}

				}, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						ZhiyueEventTrace.updateApp(activity, "later");
						application.finish(activity);
					}

				});
	}

	private void showUpdate(final String apkUrl, String newVersion,
			final String newVersionDesc) {
		CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
				"检测到新版本 （版本号 " + newVersion + "）", newVersionDesc,
				activity.getString(R.string.perform_update_btn),
				activity.getString(R.string.btn_later), false,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						ZhiyueEventTrace.updateApp(activity, "try update");
						// An optional update runs as a foreground download that is not forced.
						startDownload(apkUrl, newVersionDesc, false, false);
					}
				}, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						// Choosing later only records the event; no download starts.
						ZhiyueEventTrace.updateApp(activity, "later");
					}
				});
	}

	private void startDownload(String newVersionUrl,
			final String newVersionDesc, boolean backgroundDownload,
			boolean forceUpdate) {
		// A new updater is built on every call, using the URL and description passed in.
		AppUpdater updater = new AppUpdater(newVersionUrl, newVersionDesc,
				backgroundDownload, forceUpdate, activity);
		updater.update(downloadPath);
	}
}
