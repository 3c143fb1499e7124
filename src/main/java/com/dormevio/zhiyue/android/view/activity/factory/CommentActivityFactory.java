/*
 * Starts the comment page for one article, passing only the article id and comment count, and
 * reads both back from the Intent.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;

import java.util.List;

/**
 * 打开文章的评论页
 */
public class CommentActivityFactory {

	private static final String KEY_ARTICLE_ID = "article_id";
	private static final String KEY_COMMENT_COUNT = "comment_count";

	public static void startForResult(Activity activity, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat articleStat, boolean isBlocked, int requestCode) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra(KEY_ARTICLE_ID, articleId);
		// No stat gives a count of 0, the same default getCommentCount uses when the extra is
		// missing.
		intent.putExtra(KEY_COMMENT_COUNT, articleStat == null ? 0 : articleStat.getCommentCount());
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getInputArticleId(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLE_ID);
	}

	public static int getCommentCount(Intent intent) {
		return intent.getIntExtra(KEY_COMMENT_COUNT, 0);
	}
}
