/*
 * Loads the app's clip list from local storage off the main thread and reports it to a callback.
 * syncLoad queries the model with the application's nav flags; when that yields no list it falls
 * back to the application's built-in clips, registers them with the model and clears the error.
 * doInBackground wraps syncLoad with timing logs, and onPostExecute forwards the list and the
 * error.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;

import java.util.List;

public class LocalAppClipLoader extends AsyncTask<Void, Void, LocalAppClipLoader.Result> {

	static final String TAG = "LocalAppClipLoader";

	final ZhiyueApplication application;
	/**
	 * Set at construction, so the wait log measures how long the task was queued before its
	 * background work started.
	 */
	long startTime = System.currentTimeMillis();
	long finishBackground = 0;

	public LocalAppClipLoader(ZhiyueApplication application) {
		this.application = application;
	}

	Callback callback;

	public interface Callback {
		void handle(ClipMetaList clips, Exception e);
	}

	public LocalAppClipLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		final long start = System.currentTimeMillis();
		Log.d(TAG, "begin doInBackground = " + start);
		Log.d(TAG, "wait doInBackground = " + (start - startTime));
		Result result = syncLoad();
		// Read by onPostExecute to log the delay between background completion and delivery.
		finishBackground = System.currentTimeMillis();
		final long cost = finishBackground - start;
		Log.d(TAG, "end doInBackground = " + cost);
		return result;
	}

	public Result syncLoad() {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		final long start = System.currentTimeMillis();
		Result result = new Result();
		try {
			result.appClips = zhiyueModel.queryAppClips(ContentProviderTemplateMethod.ExcuteType.LOCAL,
					application.isNav(), application.isFixNav());
		} catch (Exception e) {
			e.printStackTrace();
			result.e = e;
		} finally {
			final long cost = System.currentTimeMillis() - start;
			Log.d(TAG, "cost = " + cost);
		}
		// Reached both when the query threw and when it returned null; if the built-in list is
		// also null, clips stay null and any error is kept.
		if (result.appClips == null) {
			// 兜底机制
			List<ClipMeta> complierClips = application.getComplierClips();
			if (complierClips != null) {
				result.appClips = new ClipMetaList(complierClips, application.isNav(), application.isFixNav());
				zhiyueModel.setComplierAppClips(result.appClips);
				result.e = null;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		Log.d(TAG, "post cost = " + (System.currentTimeMillis() - finishBackground));
		if (callback != null)
			callback.handle(result.appClips, result.e);
	}

	public class Result {
		public ClipMetaList appClips;
		public Exception e;
	}

}
