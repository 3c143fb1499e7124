/*
 * Search result wrapper whose only field is the article search result, a VoArticleSearchResult.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoSearchResult {

	VoArticleSearchResult article;

	public VoSearchResult() {
	}

	public VoArticleSearchResult getArticle() {
		return article;
	}

	public void setArticle(VoArticleSearchResult article) {
		this.article = article;
	}
}
