/*
 * Built on LinkedHashMap in access order; put(Article) keys each article by its own id.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文章缓存，以文章 id 为键，超过容量时去掉最久未用的
 */
public class ArticleMap extends LinkedHashMap<String, Article> {
	final int capacity;

	public ArticleMap(int capacity) {
		// true orders entries by access, so a get counts as use. Example: capacity 2, put a, put
		// b, get a, put c evicts b.
		super(capacity, 0.75f, true);
		this.capacity = capacity;
	}

	public Article put(Article article) {
		return put(article.getId(), article);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Article> eldest) {
		return size() > capacity;
	}
}
