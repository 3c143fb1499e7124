/*
 * Sends a like, dislike or reset for an article in the background and passes the resulting code to
 * the callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;

import org.apache.http.HttpException;

public class LikeCommiter extends AsyncTask<Void, Void, Integer> {

	public interface Callbak {
		void handle(Integer resultCode);
	}

	final ZhiyueModel zhiyueModel;
	final Article article;
	final int like;
	final boolean share;
	Callbak callbak;

	public LikeCommiter setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	public LikeCommiter(Article article, int like, boolean share,
			ZhiyueModel zhiyueModel) {
		this.article = article;
		this.like = like;
		this.share = share;
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * -1-http相关错误 -2-数据错误 -3-like值无效，其余为接口返回值
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// like picks the call: -1 dislikes, 0 resets, and 1 likes, which is the only case that
			// passes share. For example, like = 2 returns -3 without calling the model. A
			// successful call returns the model's own int.
			switch (like) {
			case -1:
				return zhiyueModel.dislikeArticle(article);
			case 0:
				return zhiyueModel.resetArticle(article);
			case 1:
				return zhiyueModel.likeArticle(article, share);
			default:
				return -3;
			}
		} catch (DataParserException e) {
			e.printStackTrace();
			return -2;
		} catch (HttpException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer resultCode) {
		super.onPostExecute(resultCode);
		// Skipped when setCallbak was never called; the request is still sent.
		if (callbak != null) {
			callbak.handle(resultCode);
		}
	}
}
