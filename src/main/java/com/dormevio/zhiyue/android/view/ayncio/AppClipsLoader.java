/*
 * Runs the model's app-clip query off the main thread and gives the outcome to an optional
 * callback on the main thread. The constructor fixes the query options. doInBackground either
 * queries the clip list or only calls getAppClips, depending on getOnly. Any caught failure is
 * stored in a Result next to the list. The callback receives both values, so it should check the
 * exception first; the list is null on failure and in get-only mode.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetAppClipsFailedException;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.io.IOException;

import org.apache.http.HttpException;

public class AppClipsLoader extends
		AsyncTask<Void, Void, AppClipsLoader.Result> {

	final ZhiyueModel zhiyueModel;

	final ContentProviderTemplateMethod.ExcuteType type;
	final boolean navi;
	Callback callback;
	final boolean fixNav;
	final boolean getOnly;

	public AppClipsLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType type,
			boolean navi, boolean fixNav, boolean getOnly) {

		this.zhiyueModel = zhiyueModel;
		this.type = type;
		this.navi = navi;
		this.fixNav=fixNav;
		this.getOnly=getOnly;
	}

	/**
	 * Returns this so the call can be chained before execute(). onPostExecute reads the field when
	 * it runs, so a callback set after the task has finished is not called.
	 */
	public AppClipsLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public static interface Callback {
		
		public void handle(Exception e, ClipMetaList list);
	}

	public static class Result {
		Exception e;
		ClipMetaList appClips;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result r = new Result();
		r.e = null;
			// Only the five checked failure types below are caught, and each is printed and kept
			// in r.e. Unchecked exceptions are not caught here.
			try {
				 if(!getOnly){
					 r.appClips = zhiyueModel.queryAppClips(type, navi,fixNav);
				 }else{
					 // only refreshes the model's clips, the result stays empty
					 zhiyueModel.getAppClips(type, navi,fixNav);
				 }
				

			} catch (GetAppClipsFailedException e) {
				r.e = e;
				e.printStackTrace();
			} catch (HttpException e) {
				r.e = e;
				e.printStackTrace();
			} catch (DataParserException e) {
				r.e = e;
				e.printStackTrace();
			} catch (NetworkUnusableException e) {
				r.e = e;
				e.printStackTrace();
			} catch (IOException e) {
				r.e = e;
				e.printStackTrace();
			}

		return r;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		if (this.callback != null) {
			callback.handle(result.e, result.appClips);
		}
	}

}
