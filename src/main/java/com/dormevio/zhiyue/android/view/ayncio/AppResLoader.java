/*
 * Loads the app resource for the application's own app id on a background thread, preferring the
 * remote source. It passes the resource and any failure to an optional callback on the main
 * thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;

/**
 * 功能说明:该loader的主要功能是 加载appResource。
 */
public class AppResLoader extends  AsyncTask<Void, Void, AppResLoader.Result>{
	private final ZhiyueApplication app;
	private Callback cb;
	public AppResLoader(ZhiyueApplication application) {
		this.app=application;
	}
	public AppResLoader setCallback(Callback cb){
			this.cb=cb;
			return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.appResource=this.app.getZhiyueModel().loadAppResource(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, this.app.getAppId());
		} catch (Exception e) {
			result.e=e;
		}
		return result;
	}
	public interface Callback{
		public void handle(final Exception e, AppResource appResource);
	}
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(cb!=null){
			cb.handle(result.e, result.appResource);
		}
	}
	/**
	 * This is an inner class with private fields, and the enclosing loader still reads them
	 * directly in onPostExecute.
	 */
	public class Result{
		private AppResource appResource;
		private Exception e;
	}
}
