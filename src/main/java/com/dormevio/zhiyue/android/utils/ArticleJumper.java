/*
 * Opens the article page for an article id. On an AsyncTask background thread, the article JSON is
 * fetched and built into an Article. Back on the main thread, the Article is wrapped in a
 * CardMetaAtom and handed to ArticleActivityFactory. Any load failure, whether a null detail or an
 * exception, becomes a null Article and a short failure toast. needAd is fixed per instance and
 * passed to every page it opens.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * 按文章 id 取文章，再打开文章页
 */
public class ArticleJumper {

	/**
	 * Sentinel meaning "use the article's own action" instead of one supplied by the caller.
	 */
	private static final int ACTION_OF_ARTICLE = -1;

	final Activity activity;
	final boolean needAd;

	public ArticleJumper(Activity activity) {
		this(activity, false);
	}

	public ArticleJumper(Activity activity, boolean needAd) {
		this.activity = activity;
		this.needAd = needAd;
	}

	public void gotoArticleAction(String articleId) {
		gotoArticleAction(articleId, ACTION_OF_ARTICLE);
	}

	/**
	 * @param action 打开文章页时的动作；用文章自己的动作时为 -1
	 */
	public void gotoArticleAction(final String articleId, final int action) {
		// A blank id returns before any task starts, so no toast appears either.
		if (StringUtils.isBlank(articleId))
			return;
		final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		new AsyncTask<Void, Void, Article>() {

			@Override
			protected Article doInBackground(Void... params) {
				ZhiyueModel zhiyueModel = application.getZhiyueModel();
				ArticleInfoLoader loader = new ArticleInfoLoader(zhiyueModel);
				try {
					VoArticleDetail detail = loader.loadArticle(loader.getArticleJson(articleId));
					if (detail == null)
						return null;
					// Passes null as the second argument, and caps images at the model's maximum
					// article image width.
					return ArticleBuilder.make(detail, null, application.getHtmlParserImpl(),
							zhiyueModel.getMaxArticleImageWidth());
				} catch (Exception e) {
					Log.e("ArticleJumper", "load article " + articleId + " failed", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Article article) {
				if (article == null) {
					Notice.notice(activity, "文章加载失败");
					return;
				}
				CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null,
						CardMetaAtom.ArticleType.ARTICLE);
				// Like and share are enabled only when the article's value is exactly 1. The
				// action is the article's own when the sentinel was passed, so
				// gotoArticleAction(id) uses article.getAction().
				ArticleActivityFactory.start(activity, article.getTitle(), atom, article.getLikeAble() == 1,
						article.getShare() == 1, false, true, needAd, ArticleActivityFactory.ShowType.NORMAL,
						action == ACTION_OF_ARTICLE ? article.getAction() : action);
			}
		}.execute();
	}
}
