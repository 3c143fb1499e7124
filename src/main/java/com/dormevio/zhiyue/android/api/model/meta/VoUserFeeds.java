/*
 * Page of a user's feed holding feed items, a next string, a lastUpdate long, columns as ClipMeta
 * and headlines, all stored and returned as given.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import java.util.List;

public class VoUserFeeds {

	List<FeedItemBvo> items;
	/**
	 * next is opaque here, a string returned as it was set, as in VoArticles.
	 */
	String next;
	/**
	 * Defaults to 0 when unset; nothing here converts or checks it.
	 */
	long lastUpdate;
	List<ClipMeta> columns;
	List<HeadLine> headlines;

	public VoUserFeeds() {
	}

	public List<FeedItemBvo> getItems() {
		return items;
	}

	public void setItems(List<FeedItemBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public List<ClipMeta> getColumns() {
		return columns;
	}

	public void setColumns(List<ClipMeta> columns) {
		this.columns = columns;
	}

	public List<HeadLine> getHeadlines() {
		return headlines;
	}

	public void setHeadlines(List<HeadLine> headlines) {
		this.headlines = headlines;
	}
}
