/*
 * Fetches one user's profile from the remote source only, on a background task, and reports to an
 * optional callback. onBeginLoad fires in onPreExecute before the query. handle then receives
 * either the exception or the user, because doInBackground catches any failure into a Result
 * instead of throwing.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class UserInfoLoader extends AsyncTask<Void, Void, UserInfoLoader.Result> {

	public interface Callback {

		void onBeginLoad();

		void handle(Exception e, User user);
	}

	public static class Result {
		Exception e;
		User user;
	}

	final ZhiyueModel zhiyueModel;

	final String userId;
	
	Callback callback;

	public UserInfoLoader(ZhiyueModel zhiyueModel, String userId) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.userId = userId;
	}
	
	public UserInfoLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(callback != null)
			callback.onBeginLoad();
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			// REMOTE_ONLY makes this load bypass any local copy.
			User user = zhiyueModel.queryUser(userId,
					ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
			result.user = user;
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// Exactly one of e and user is meant to be filled. A failed query leaves user null.
		if(callback != null)
			callback.handle(result.e, result.user);
	}

}
