/*
 * Read-only message to the user. The article id to open is exposed through ArticleJumpable, and
 * the article title is kept beside it.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * 发给我的消息，可带一篇文章
 */
public class Message2Me implements ArticleJumpable {
	String text;
	long createTime;
	String jumpingArticleId;
	String jumpingArticleTitle;

	public String getText() {
		return text;
	}

	public long getCreateTime() {
		return createTime;
	}

	@Override
	public String getJumpingArticleId() {
		return jumpingArticleId;
	}

	public String getJumpingArticleTitle() {
		return jumpingArticleTitle;
	}
}
