/*
 * Saves one key/value setting through ZhiyueModel.commitSetting on a background thread. It reports
 * the ActionMessage, or the caught exception with a null result, to an optional callback on the UI
 * thread. There is no onPreExecute, so callers show their own progress.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * 把用户的一项设置（推送、发现里是否显示我等）存到服务器
 */
public class UserSettingCommiter extends AsyncTask<Void, Void, ActionMessage> {

	public static interface Callback {
		public void handle(Exception e, ActionMessage result);
	}

	/**
	 * String form of a flag setting: true becomes "1" and false becomes "0".
	 */
	public static String booleanValue(boolean value) {
		return value ? "1" : "0";
	}

	final ZhiyueModel zhiyueModel;
	final String key;
	final String value;
	Callback callback;
	Exception e;

	public UserSettingCommiter(ZhiyueModel zhiyueModel, String key, String value) {
		this.zhiyueModel = zhiyueModel;
		this.key = key;
		this.value = value;
	}

	public UserSettingCommiter setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		try {
			return zhiyueModel.commitSetting(key, value);
		} catch (Exception e) {
			this.e = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ActionMessage result) {
		if (callback != null)
			callback.handle(e, result);
	}
}
