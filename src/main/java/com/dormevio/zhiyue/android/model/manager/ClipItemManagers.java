/*
 * Caches one ClipItemManager per clipId and tagId pair in a ConcurrentHashMap, creating each on
 * first demand with the shared dependencies. get and remove are plain map operations; grab is
 * synchronized so concurrent callers for the same pair receive a single instance.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.concurrent.ConcurrentHashMap;

public class ClipItemManagers {

	
	final ZhiyueApi api;
	final ArticleManager articleManager;
	final UserManager userManager;
	final AppCountsManager appCountsManager;
	final CardMetaBuilder cardMetaBuilder;
	
	ConcurrentHashMap<Key,ClipItemManager> data;
	
	public ClipItemManagers(
			final int initialCapacity,
			final ArticleManager articleManager,
			final UserManager userManager,
			final AppCountsManager appCountsManager,
			final CardMetaBuilder cardMetaBuilder,
			final ZhiyueApi api) {
		this.articleManager = articleManager;
		this.userManager = userManager;
		this.appCountsManager = appCountsManager;
		this.cardMetaBuilder = cardMetaBuilder;
		this.api = api;
		this.data = new ConcurrentHashMap<Key,ClipItemManager>(initialCapacity);
	}
	
	public void remove(String clipId, String tagid) {
		this.data.remove(new Key(clipId, tagid));
	}
	
	/**
	 * Only looks up; returns null for an unknown pair and never creates a manager.
	 */
	public ClipItemManager get(String clipId, String tagid) {
		return this.data.get(new Key(clipId, tagid));
	}
	
	/**
	 * The check and the put happen under the lock; otherwise two threads could each store a new
	 * manager and one of them would lose its loaded state.
	 */
	public synchronized ClipItemManager grab(String clipId, String tagid) {
		ClipItemManager item = null;
		Key key = new Key(clipId, tagid);
		item = this.data.get(key);
		if (item == null) {
			// The manager stores only clipId; tagId must be passed again on each of its calls.
			item = new ClipItemManager(api, articleManager, userManager, appCountsManager, cardMetaBuilder, clipId);
			this.data.put(key, item);
		}
		return item;
	}
	
	/**
	 * Equality compares both fields and tolerates nulls, so a null tagId is a different key from
	 * any non-null one. hashCode example: both fields null gives 0; clipId "a" (hash 97) with
	 * tagId null gives 31*97 = 3007.
	 */
	private static class Key {
		public final String clipId;
		public final String tagId;
		
		private Key(String clipId, String tagId) {
			this.clipId = clipId;
			this.tagId = tagId;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			
			Key key = (Key) o;
	
			if (clipId != null ? !clipId.equals(key.clipId) : key.clipId != null) return false;
			if (tagId != null ? !tagId.equals(key.tagId) : key.tagId != null) return false;
	
			return true;
		}
	
		@Override
		public int hashCode() {
			int result = clipId != null ? clipId.hashCode() : 0;
			result = 31 * result + (tagId != null ? tagId.hashCode() : 0);
			return result;
		}
	}
}
