/*
 * Deletes one comment by id and keeps at most one delete task in flight per instance. delete()
 * cancels any unfinished earlier task before starting a new one, and a finished task clears the
 * shared deleter field. The callback gets the returned ActionMessage or the exception, with the
 * other value left null.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

public class ArticleCommentDeleter {
	
	final ZhiyueModel zhiyueModel;
	final String commentId;
	Deleter deleter;
	
	public ArticleCommentDeleter(ZhiyueModel zhiyueModel, String commentId) {
		this.zhiyueModel = zhiyueModel;
		this.commentId = commentId;
	}
	
	public void delete(Callback callback) {
		if (deleter != null && !deleter.isCancelled())
			deleter.cancel(true);
		deleter = new Deleter(commentId).setCallback(callback);
		deleter.execute();
	}
	
	private class Deleter extends AsyncTask<Void, Void, ArticleCommentDeleter.Result> {
		
		final String commentId;
		Callback callback;
		
		public Deleter(String commentId) {
			this.commentId = commentId;
		}
		
		public Deleter setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}
		
		@Override
		protected ArticleCommentDeleter.Result doInBackground(Void... params) {
			ArticleCommentDeleter.Result result = new ArticleCommentDeleter.Result();
			try {
				result.message = zhiyueModel.userRemoveComment(commentId);
			} catch (Exception e) {
				result.exception = e;
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ArticleCommentDeleter.Result result) {
			super.onPostExecute(result);
			// This is skipped for a cancelled task, so a superseded delete does not report.
			if (callback != null && !isCancelled())
				callback.handle(result.exception, result.message);
			deleter = null;
		}
	}
	
	public static interface Callback {
		
		public void handle(Exception exception, ActionMessage message);
	}
	
	public static class Result {
		
		public Exception exception;
		
		public ActionMessage message;
	}
}
