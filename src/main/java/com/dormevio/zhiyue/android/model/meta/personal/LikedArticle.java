/*
 * Adapts an Article into a favourites item: title, time, image and id are forwarded to the
 * article, and a hot count is added. The article must be non-null, or every forwarding getter
 * throws.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * 我收藏的文章
 */
public class LikedArticle implements ArticleJumpable {
	final Article article;
	final int hotCount;

	public LikedArticle(Article article, int hotCount) {
		this.article = article;
		this.hotCount = hotCount;
	}

	public String getTitle() {
		return article.getTitle();
	}

	/**
	 * The article's own time serves as the item's creation time.
	 */
	public long getCreateTime() {
		return article.getArticleTime();
	}

	public String getImageId() {
		return article.getImageId();
	}

	public int getHotCount() {
		return hotCount;
	}

	@Override
	public String getJumpingArticleId() {
		return article.getId();
	}
}
