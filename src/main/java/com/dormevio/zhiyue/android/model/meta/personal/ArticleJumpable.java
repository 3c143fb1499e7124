/*
 * Single-method contract for items that can name an article to open.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * 点击后可以打开的文章
 */
public interface ArticleJumpable {
	String getJumpingArticleId();
}
