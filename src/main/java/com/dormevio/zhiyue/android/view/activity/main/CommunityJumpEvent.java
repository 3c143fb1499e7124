/*
 * An IMainFrameEvent with no feed of its own. Its load, paging, refresh, destroy and stat
 * callbacks do nothing, and it only forwards article navigation to the CommunityContext.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

public class CommunityJumpEvent extends IMainFrameEvent {

  CommunityContext context;

  public CommunityJumpEvent(CommunityContext context) {
    this.context = context;
  }

  @Override
  public void loadMore() {
  }

  @Override
  public void load(boolean rightAway, boolean clickLoad) {
  }

  @Override
  public void refresh(boolean notify) {
  }

  @Override
  public void destroy(boolean rightAway) {
  }

  @Override
  public void onArticleStatChanged() {
  }

  @Override
  public void gotoArticle(CardMetaAtom atom) {
    context.gotoArticle(atom);
  }
}
