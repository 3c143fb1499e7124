/*
 * Loads an article's editable text for an item id in a fresh Android AsyncTask on each call. The
 * callback's onBegin runs before the load, and handle receives the caught exception or the loaded
 * ArticleEditText once it finishes. The model performs the actual fetch.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;

/**
 * 读取要修改的文章（标题、正文、图片、联系方式）
 */
public class ArticleEditTextLoaderTask {

	public interface Callback {
		void onBegin();

		void handle(Exception e, ArticleEditText result);
	}

	final ZhiyueModel zhiyueModel;

	public ArticleEditTextLoaderTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getArticleEditText(final String itemId, final Callback callback) {
		new AsyncTask<Void, Void, Void>() {
			// Kept in the task's fields so the background step can pass both the error and the
			// value to onPostExecute.
			Exception e;
			ArticleEditText result;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onBegin();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Any exception is caught and stored, so a failure reaches handle with a null
					// result.
					result = zhiyueModel.getEditTextArticle(itemId);
				} catch (Exception ex) {
					e = ex;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				super.onPostExecute(v);
				if (callback != null) {
					callback.handle(e, result);
				}
			}
		}.execute();
	}
}
