/*
 * Fetches the app's share text on a background thread, preferring locally stored data, and passes
 * it to an optional callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;

public class AppShareTextLoader extends
		AsyncTask<Void, Void, AppShareText> {

	final ZhiyueModel zhiyueModel;

	Callback callback;

	public AppShareTextLoader(ZhiyueModel zhiyueModel) {

		this.zhiyueModel = zhiyueModel;
	}

	public AppShareTextLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public static interface Callback {
		
		public void handle(AppShareText text);
	}

	@Override
	protected AppShareText doInBackground(Void... params) {
		try {
			return zhiyueModel.queryAppShareText(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		} catch (Exception e) {
		}
		return null;
	}

	@Override
	protected void onPostExecute(AppShareText result) {
		super.onPostExecute(result);

		if (this.callback != null) {
			callback.handle(result);
		}
	}

}
