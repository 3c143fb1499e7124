/*
 * Holds a quoted comment's id, provider, author name, text and a long creation time, with getters
 * only.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * 文章中引用的微博评论
 */
public class ArticleCommentMeta {
	String weiboId;
	String provider;
	String weiboName;
	long createAt;
	String text;

	public String getWeiboId() {
		return weiboId;
	}

	public String getProvider() {
		return provider;
	}

	public String getWeiboName() {
		return weiboName;
	}

	public long getCreateAt() {
		return createAt;
	}

	public String getText() {
		return text;
	}
}
