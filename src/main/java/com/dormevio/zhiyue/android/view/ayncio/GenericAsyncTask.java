/*
 * Base for background tasks whose subclasses fill a Result in query. Any exception from query is
 * caught into Result.e. The callback set with setCallback gets onBegin before the work and
 * handle(e, result, count) after it.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public abstract class GenericAsyncTask<T> extends AsyncTask<Void, T, GenericAsyncTask<T>.Result> {

	public interface Callback<T> {
		void onBegin();
		void handle(Exception e, T result, int count);
	}

	/**
	 * An inner, non-static class, so each Result belongs to one task instance and shares its T.
	 */
	public class Result {
		public T result;
		public Exception e;
		public int count;
	}

	Callback callback;

	public GenericAsyncTask<T> setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null)
			callback.handle(result.e, result.result, result.count);
	}

	@Override
	protected Result doInBackground(Void... voids) {
		Result result = new Result();
		try {
			query(result);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null)
			callback.onBegin();
	}

	protected abstract void query(GenericAsyncTask<T>.Result result) throws Exception;

}
