/*
 * Page of article details; next is a string kept alongside the items and returned unchanged, with
 * no paging logic here.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class VoArticles {

	List<VoArticleDetail> items;
	String next;

	public VoArticles() {
	}

	public List<VoArticleDetail> getItems() {
		return items;
	}

	public void setItems(List<VoArticleDetail> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
