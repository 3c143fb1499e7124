/*
 * Holds articles in an ArticleMap for lookup and storage by id. It also offers a static helper
 * that updates an article's like state and like count together.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleMap;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;

public class ArticleManager {

	ArticleMap articles = new ArticleMap(100);

	final ZhiyueApi api;

	public ArticleManager(ZhiyueApi api) {
		this.api = api;
	}

	public Article get(String articleId) {
		return articles.get(articleId);
	}

	public Article put(Article article) {
		return articles.put(article);
	}


	/**
	 * 更新用户点赞状态及点赞数
	 * @return 是否取消了点赞
     */
	public static boolean setUserLikedOnly(Article article, int liked) {
		UserStat userStat;
		ArticleStat articleStat;
		boolean unlikeCtr = false;

		if (article != null) {
			userStat = article.getUserStat();
			articleStat = article.getStat();

			// Nothing changes, and false is returned, when the article, its stat or its user stat
			// is missing.
			if (articleStat != null && userStat != null) {
				// reset user like
				int oldLike = userStat.getLiked();
				userStat.setLiked(liked);

				// The count rises by one when the new state is 1 and falls by one when the old
				// state was 1, so going from 1 to 1 leaves it unchanged. For example, count 10
				// going from old 1 to new 0 gives 9 and returns true.
				int likeCount = articleStat.getLikeCount();

				if (liked == 1)
					likeCount++;

				if (oldLike == 1) {
					likeCount--;

					if (liked == 0)
						unlikeCtr = true;
				}

				articleStat.setLikeCount(likeCount);
			}
		}

		return unlikeCtr;
	}
}
