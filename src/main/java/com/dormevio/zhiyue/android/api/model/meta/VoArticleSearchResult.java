/*
 * Article search result bean with an int count and two separate FeedItemBvo lists, items and ads;
 * both lists are returned as stored.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class VoArticleSearchResult {

	int count;
	List<FeedItemBvo> items;
	List<FeedItemBvo> ads;

	public VoArticleSearchResult() {
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<FeedItemBvo> getItems() {
		return items;
	}

	public void setItems(List<FeedItemBvo> items) {
		this.items = items;
	}

	public List<FeedItemBvo> getAds() {
		return ads;
	}

	public void setAds(List<FeedItemBvo> ads) {
		this.ads = ads;
	}
}
