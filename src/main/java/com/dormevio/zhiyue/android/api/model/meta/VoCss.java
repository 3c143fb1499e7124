/*
 * Bean holding a single string, article, that is set and read directly.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoCss {

	String article;

	public VoCss() {
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}
}
