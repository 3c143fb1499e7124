/*
 * Base for background lookups that produce a string-to-string map. A subclass supplies query(),
 * and doInBackground wraps either its map or its exception in a MapResult. onPostExecute then
 * unpacks that MapResult into MapCallback.handle. It extends the app's own AsyncTask from
 * utils.bitmap, not the android.os one.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.Map;

/**
 * 后台查询一组 id 到状态的映射（如是否喜欢、是否会员），结果交给 MapCallback
 */
public abstract class MapTask extends AsyncTask<Void, Void, MapTask.MapResult> {

	public static interface MapCallback {
		public void onBegin();

		public void handle(Exception e, Map<String, String> message);
	}

	/**
	 * At most one of the two fields is set; both stay null when query() returns null without
	 * throwing.
	 */
	static class MapResult {
		Exception e;
		Map<String, String> message;
	}

	MapCallback callback;

	public MapTask setCallback(MapCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.onBegin();
	}

	@Override
	protected MapResult doInBackground(Void... params) {
		MapResult result = new MapResult();
		try {
			result.message = query();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(MapResult result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result.e, result.message);
	}

	protected abstract Map<String, String> query() throws Exception;
}
