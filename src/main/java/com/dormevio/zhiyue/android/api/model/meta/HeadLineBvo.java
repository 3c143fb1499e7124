/*
 * HeadLine extended with one field, the article as a VoArticleDetail, null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 服务器返回的头条，article 为头条的文章
 */
public class HeadLineBvo extends HeadLine {

	VoArticleDetail article;

	public HeadLineBvo() {
	}

	public VoArticleDetail getArticle() {
		return article;
	}

	public void setArticle(VoArticleDetail article) {
		this.article = article;
	}
}
