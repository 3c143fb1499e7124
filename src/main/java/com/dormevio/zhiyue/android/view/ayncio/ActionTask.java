/*
 * Base for one-off background actions. A subclass supplies query(), which runs inside
 * doInBackground, and anything it throws is caught and carried back instead of propagating. The
 * callback gets onBegin before the work and handle with the exception or the message afterwards.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 后台执行一个返回 ActionMessage 的操作，结果交给 ActionCallback
 */
public abstract class ActionTask extends AsyncTask<Void, Void, ActionTask.ActionResult> {

	public static interface ActionCallback {
		public void onBegin();

		public void handle(Exception e, ActionMessage message);
	}

	static class ActionResult {
		Exception e;
		ActionMessage message;
	}

	ActionCallback callback;

	/**
	 * Returns this so that callers can chain execute().
	 */
	public ActionTask setCallback(ActionCallback callback) {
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
	protected ActionResult doInBackground(Void... params) {
		ActionResult result = new ActionResult();
		try {
			// A throwing query leaves message null and fills e; a query that returns null leaves
			// both of them null.
			result.message = query();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ActionResult result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result.e, result.message);
	}

	protected abstract ActionMessage query() throws Exception;
}
