/*
 * Opens an article card from the navigation page by handing it to ArticleActivityFactory with
 * flags read from the card's article. The activity given at construction is used both to start the
 * article screen and to reach the application for the channel name.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * 从导航页打开文章
 */
public class GotoArticleImp implements ArticleActivityFrame.GotoArticle {

	final Activity activity;

	public GotoArticleImp(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		Article article = atom.getArticle();
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		// Sharing is on for any nonzero share value, while href and cmtAble count only when
		// exactly 1; the remaining literal arguments are the same for every article.
		ArticleActivityFactory.start(activity, application.getAppChName(), atom, true,
				article.getShare() != 0, article.getHref() == 1, article.getCmtAble() == 1,
				false, ArticleActivityFactory.ShowType.NORMAL, article.getAction());
	}
}
