/*
 * Keeps one shared ContribItem per post id so that every list shows the same object; every method
 * is synchronized on this holder.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import java.util.HashMap;
import java.util.Map;

/**
 * 已加载的帖子，同一帖子在各列表中共用一个对象
 */
public class ContribItemMap {
	final Map<String, ContribItem> items = new HashMap<String, ContribItem>();

	/**
	 * 已有同一帖子时合并新内容，返回共用的对象
	 */
	public synchronized ContribItem add(ContribItem item) {
		ContribItem old = items.get(item.getId());
		// When the stored item refuses the merge, or none exists yet, the new item is stored under
		// its id and returned.
		if (old != null && old.merge(item)) {
			return old;
		}
		items.put(item.getId(), item);
		return item;
	}

	public synchronized ContribItem get(String id) {
		return items.get(id);
	}

	public synchronized void delete(String id) {
		items.remove(id);
	}
}
