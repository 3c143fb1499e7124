package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 在后台执行一个操作，结果（或异常）交给回调
 */
public abstract class ActionTask extends AsyncTask<Void, Void, ActionTask.Result> {

	public interface ActionCallback {
		void onBegin();

		void handle(Exception e, ActionMessage message);
	}

	public static class Result {
		public ActionMessage message;
		public Exception e;
	}

	ActionCallback callback;

	public ActionTask setCallback(ActionCallback callback) {
		this.callback = callback;
		return this;
	}

	protected abstract ActionMessage query() throws Exception;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.onBegin();
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.message = query();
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
