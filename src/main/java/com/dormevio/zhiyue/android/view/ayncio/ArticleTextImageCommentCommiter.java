/*
 * Posts a text comment through the model for an article id and a comment id, always using the
 * article comment type, an empty extra argument and the given share flag. It then gives the
 * resulting ActionMessage to an optional callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.CommentDraft;

import org.apache.http.HttpException;

public class ArticleTextImageCommentCommiter extends
		AsyncTask<Void, Void, ActionMessage> {

	final ZhiyueModel zhiyueModel;

	final String text;

	final String commentId;

	final String articleId;

	final boolean share;

	Callback callback;

	public ArticleTextImageCommentCommiter(ZhiyueModel zhiyueModel,
			String articleId, String commentId, String text, boolean share) {

		this.zhiyueModel = zhiyueModel;
		this.text = text;

		this.commentId = commentId;
		this.share = share;
		this.articleId = articleId;
	}

	public ArticleTextImageCommentCommiter setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	public static interface Callback {
		public void handle(ActionMessage message, String text);
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		try {
			return zhiyueModel.commentArticle(articleId, commentId, text,
					share, "", CommentDraft.COMMENT_TYPE_ARTICLE);
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (DataParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ActionMessage result) {

		super.onPostExecute(result);

		if (this.callback != null) {
			// text is passed back with the result, so the callback has the submitted text even
			// when the message is null.
			callback.handle(result, text);
		}
	}

}
