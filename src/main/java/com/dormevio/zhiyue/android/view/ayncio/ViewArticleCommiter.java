/*
 * Reports an article view to ZhiyueModel.viewArticle on a background thread, passing its type,
 * source and id. The task has no callback, and its Boolean result goes no further than the task.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 提交“已读”：文章第一次打开时告诉服务器
 */
public class ViewArticleCommiter extends AsyncTask<Void, Void, Boolean> {

	final String type;
	final String source;
	final String articleId;
	final ZhiyueModel zhiyueModel;

	public ViewArticleCommiter(String type, String source, String articleId, ZhiyueModel zhiyueModel) {
		this.type = type;
		this.source = source;
		this.articleId = articleId;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			return zhiyueModel.viewArticle(type, source, articleId);
		} catch (Exception e) {
			// A failure is logged with the article id and turned into false.
			Log.e("ViewArticleCommiter", "view article " + articleId + " failed", e);
			return false;
		}
	}
}
