/*
 * AsyncTask that deletes everything under the app cache directory except a top-level drafts
 * folder, with a non-cancelable progress dialog shown meanwhile. The final toast reports the byte
 * count given at construction, converted to megabytes.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;

import java.io.File;
import java.io.IOException;

/**
 * 清除应用的缓存目录（草稿除外）
 */
public class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {

	private static final String DRAFTS_DIR = "drafts";

	final Activity activity;
	final long cacheDirUsage;
	ProgressDialog dialog;

	public ClearCacheTask(Activity activity, long cacheDirUsage) {
		this.activity = activity;
		this.cacheDirUsage = cacheDirUsage;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(activity, null, "正在清除缓存…", true, false);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File root = ((ZhiyueApplication) activity.getApplication()).getSystemManager().getAppCacheDir();
		File[] files = root == null ? null : root.listFiles();
		// A missing or unlistable cache directory counts as success.
		if (files == null)
			return true;
		boolean success = true;
		for (File f : files) {
			// Only a directory named drafts directly under the root is kept; a plain file with
			// that name is deleted.
			if (f.isDirectory() && DRAFTS_DIR.equals(f.getName()))
				continue;
			try {
				if (f.isDirectory())
					FileUtils.deleteDirectory(f);
				else
					FileUtils.deleteFile(f);
			} catch (IOException e) {
				// One failed delete marks the result false, but the loop still tries every
				// remaining entry.
				success = false;
			}
		}
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		// For example, 5242880 bytes gives 5.0 before formatting.
		double m = cacheDirUsage / 1024.0 / 1024.0;
		Notice.notice(activity, success ? "已清除缓存 " + StringUtils.parseFloat(m) + "M" : "部分缓存清除失败");
	}
}
