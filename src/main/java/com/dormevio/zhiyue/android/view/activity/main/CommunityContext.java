/*
 * Bundles the Context, application and model that community screens share. Opens the article
 * screen for a CardMetaAtom, turning the article's integer flags into the booleans
 * ArticleActivityFactory expects.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

public class CommunityContext implements ArticleActivityFrame.GotoArticle {
  /**
   * Must be an Activity for gotoArticle, which casts it.
   */
  public final Context context;
  final ZhiyueApplication application;
  final ZhiyueModel zhiyueModel;

  public CommunityContext(Context context, ZhiyueApplication application, ZhiyueModel zhiyueModel) {
    super();
    this.context = context;
    this.application = application;
    this.zhiyueModel = zhiyueModel;
  }

  public Context getContext() {
    return context;
  }

  public ZhiyueApplication getApplication() {
    return this.application;
  }

  public ZhiyueModel getZhiyueModel() {
    return this.zhiyueModel;
  }

  @Override
  public void gotoArticle(final CardMetaAtom atom) {
    // href and cmtAble count only when exactly 1, while share counts when nonzero. For example,
    // share 2 gives needShare true, but href 2 gives showLink false.
    final boolean showLink = atom.getArticle().getHref() == 1;
    final boolean needShare = atom.getArticle().getShare() != 0;
    final boolean allowComment = atom.getArticle().getCmtAble() == 1;
    int act = atom.getArticle().getAction();
    ArticleActivityFactory.start((Activity)context, application.getAppChName(), atom, true, needShare, showLink,
        allowComment, false, ArticleActivityFactory.ShowType.NORMAL,act);
    }
}
