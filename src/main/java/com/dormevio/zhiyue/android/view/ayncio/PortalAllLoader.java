/*
 * Loads the full portal app data from the model's portal-apps manager, using the execute type
 * chosen at construction, and passes the data or the thrown exception to an optional callback.
 * Errors are stored without being printed, so the callback's exception argument is the only trace
 * of a failure.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class PortalAllLoader extends AsyncTask<Void, Void, PortalAllLoader.Result> {

	public interface Callback {
		void onBegin();

		void handle(PortalAll apps, Exception e);
	}

	static public class Result {
		PortalAll apps;
		Exception e;
	}

	final ZhiyueModel zhiyueModel;
	/**
	 * Fixed at construction and passed unchanged to queryPortalAll on every run.
	 */
	final ContentProviderTemplateMethod.ExcuteType type;
	Callback callback;

	public PortalAllLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType type) {
		this.zhiyueModel = zhiyueModel;
		this.type = type;
	}

	public PortalAllLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.apps = zhiyueModel.getPortalAppsManager().queryPortalAll(type);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result.apps, result.e);
	}

}
