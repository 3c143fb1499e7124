/*
 * Bean for one feed entry: the article as ArticleWithNoteBvo, the clip, an int hot value and a
 * feed id string.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class FeedItemBvo {

	ArticleWithNoteBvo article;
	ClipInfo clip;
	int hot;
	String feedId;

	public FeedItemBvo() {
	}

	public ArticleWithNoteBvo getArticle() {
		return article;
	}

	public void setArticle(ArticleWithNoteBvo article) {
		this.article = article;
	}

	public ClipInfo getClip() {
		return clip;
	}

	public void setClip(ClipInfo clip) {
		this.clip = clip;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}
}
