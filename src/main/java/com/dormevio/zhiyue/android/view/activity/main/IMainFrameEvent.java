/*
 * Base for main-frame feed handlers. Subclasses must implement loading, paging, refresh, destroy
 * and article-stat callbacks, plus gotoArticle from GotoArticle. The lifecycle and headline hooks
 * default to no-ops for subclasses to override as needed.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.os.Bundle;

import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;

public abstract class IMainFrameEvent implements ArticleActivityFrame.GotoArticle {

	public abstract void loadMore();

	public abstract void load(boolean clear, boolean isDownload);

	public abstract void refresh(boolean fromLocal);

	public abstract void destroy(boolean fromDestroy);

	public abstract void onArticleStatChanged();

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void pauseHeadLine() {

	}

	public void resumeHeadLine() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onPause() {
	}

}
