/*
 * Runs a subclass-supplied login on a background thread and captures either its AppStartup or the
 * thrown exception in a Result. On success with an auth value of 0, onPostExecute syncs the stored
 * VIP flag to the current user, flags the main menu for refresh and notifies the message checker
 * of an app-count change. It then reports to the callback unless the task was cancelled.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.text.SimpleDateFormat;

public abstract class Login extends AsyncTask<Void, Void, Login.Result> {

	static final SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	protected final ZhiyueApplication application;
	Callback callback;

	public interface Callback {
		void onResult(AppStartup appStartup, Exception e);
	}

	public Login(ZhiyueApplication application) {
		this.application = application;
		callback = null;
	}

	public Login setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.appStartup = login();
		} catch (Exception e) {
			e.printStackTrace();
			result.e = e;
		}
		return result;
	}

	/**
	 * Implemented by subclasses; any exception it throws reaches the callback as the error, with a
	 * null AppStartup.
	 */
	protected abstract AppStartup login() throws Exception;

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		if (result.e == null && result.appStartup != null) {
			AppStartup startup = result.appStartup;
			if (0 == startup.getAuth()) {
				final UserSettings userSettings = application.getUserSettings();

				// 按当前用户状态同步vip设置
				if (application.getZhiyueModel().getUser().isVip()) {
					userSettings.setVip(true);
				} else {
					userSettings.setVip(false);
				}

				application.setNeedRefreshMainMenu(true);
				if (application.getNewMessageChecker() != null) {
					application.getNewMessageChecker().onAppCountChange();
				}
			}
		}

		if (callback != null && !isCancelled()) {
			callback.onResult(result.appStartup, result.e);
		}
	}

	public static class Result {
		AppStartup appStartup = null;
		Exception e = null;
	}

}
