/*
 * Loads one page of an article's comments with filter, author, sort and entity-type options,
 * keeping at most one load in flight per instance. load() cancels any unfinished earlier Loader
 * before starting a new one, so only the latest request reaches the callback. The callback first
 * gets beginLoad on the main thread before the work starts. It then gets the items, the total and
 * a hasMore flag, or the exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

public class ArticleCommentLoader {

	final ZhiyueModel zhiyueModel;
	final String articleId;
	Loader loader;
	
	public ArticleCommentLoader(ZhiyueModel zhiyueModel, String articleId) {
		this.zhiyueModel = zhiyueModel;
		this.articleId = articleId;
	}

	/**
	 * next is passed straight to getArticleComment, and the next value it returns decides hasMore.
	 */
	public void load(String next, int filter, String author, int sort, int entityType, ArticleCommentLoader.Callback callback) {
		if (loader != null && !loader.isCancelled())
			loader.cancel(true);
		loader = new Loader(next, filter, author, sort, entityType).setCallback(callback);
		loader.execute();
	}
	
	private class Loader extends AsyncTask<Void, Void, ArticleCommentLoader.Result> {
		
		final String next;
		final int filter;
		final String author;
		final int sort;
		final int entityType;
		Callback callback;
		
		public Loader(String next, int filter, String author, int sort, int entityType) {
			this.next = next;
			this.filter = filter;
			this.author = author;
			this.sort = sort;
			this.entityType = entityType;
		}
		
		public Loader setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.beginLoad();
		}
		
		@Override
		protected ArticleCommentLoader.Result doInBackground(Void... params) {
			ArticleCommentLoader.Result result = new ArticleCommentLoader.Result();
			try {
				// A null ArticleComments would throw on getItems below. That failure is then
				// reported as the exception, like any other.
				ArticleComments comments = zhiyueModel.getClipManager().getArticleComment(articleId, next, filter, author, sort, entityType);
				result.comments = comments.getItems();
				result.total = comments.getTotal();
				result.next = comments.getNext();
			} catch (Exception e) {
				result.exception = e;
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ArticleCommentLoader.Result result) {
			super.onPostExecute(result);
			if (callback != null && !isCancelled())
				callback.handle(result.comments, result.total, result.comments != null && !StringUtils.equals("-1", result.next), result.exception);
			loader = null;
		}
	}
	
	public static interface Callback {
		public void beginLoad();
		public void handle(List<ArticleComment> comments, String total, boolean hasMore, Exception exception);
	}
	
	public static class Result {
		public List<ArticleComment> comments;
		public String total;
		
		public String next;
		
		public Exception exception;
	}
}
