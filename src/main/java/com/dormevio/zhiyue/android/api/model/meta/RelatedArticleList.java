/*
 * Plain bean that groups related articles under one title; the items list is stored and returned
 * as given and may be null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class RelatedArticleList {

	String title;
	List<RelatedArticle> items;

	public RelatedArticleList() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<RelatedArticle> getItems() {
		return items;
	}

	public void setItems(List<RelatedArticle> items) {
		this.items = items;
	}
}
