package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * 把一项用户设置提交到服务器（user/saveSetting）
 */
public class UserSettingCommiter extends AsyncTask<Void, Void, UserSettingCommiter.Result> {

	public interface Callback {
		void handle(Exception e, ActionMessage result);
	}

	static class Result {
		Exception e;
		ActionMessage message;
	}

	final ZhiyueModel zhiyueModel;
	final String key;
	final String value;
	Callback callback;

	public UserSettingCommiter(ZhiyueModel zhiyueModel, String key, String value) {
		this.zhiyueModel = zhiyueModel;
		this.key = key;
		this.value = value;
	}

	public static String booleanValue(boolean on) {
		return on ? "1" : "0";
	}

	public UserSettingCommiter setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.message = zhiyueModel.commitSetting(key, value);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result.e, result.message);
	}
}
