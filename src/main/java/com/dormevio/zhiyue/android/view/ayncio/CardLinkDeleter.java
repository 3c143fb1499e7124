/*
 * Deletes one item for the user on a background thread and reports the outcome through a Callback.
 * delete() cancels any running Deleter from this instance before starting a new one. The model
 * call's result or thrown exception goes into a Result, which is handed to the callback on the UI
 * thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

public class CardLinkDeleter {

	final ZhiyueModel zhiyueModel;
	final String itemId;

	public CardLinkDeleter(ZhiyueModel zhiyueModel, String itemId) {
		this.zhiyueModel = zhiyueModel;
		this.itemId = itemId;
	}

	public void delete(Callback callback) {
		// A cancelled task skips its callback, so only the most recent delete() call gets an
		// answer.
		if (deleter != null && !deleter.isCancelled()) {
			deleter.cancel(true);
		}
		deleter = new Deleter(itemId).setCallback(callback);
		deleter.execute();
	}

	Deleter deleter;

	private class Deleter extends AsyncTask<Void, Void, Result> {

		Callback callback;
		final String itemId;

		public Deleter(String itemId) {
			this.itemId = itemId;
		}

		public Deleter setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// Any exception, checked or not, is stored in the result rather than escaping the
				// task.
				result.message = zhiyueModel.userRemoveItem(itemId);
			} catch (Exception e) {
				result.exception = e;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled()) {
				callback.handle(result.exception, result.message);
			}
			deleter = null;
		}
	};

	public static class Result {
		public Exception exception;
		public ActionMessage message;
	}

	public interface Callback {
		void handle(Exception exception, com.dormevio.zhiyue.android.api.model.meta.ActionMessage message);
	}

}
