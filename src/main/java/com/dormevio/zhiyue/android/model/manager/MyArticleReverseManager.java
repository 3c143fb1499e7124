/*
 * Holds the current user's set of marked article ids, loaded lazily from the API and written back
 * on request. Read checks take the read lock and changes take the write lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 当前用户标记过的文章id集合
 * 
 */
public class MyArticleReverseManager {

	/**
	 * A null value means not loaded yet; clear() sets it back so the next access reloads.
	 */
	public HashSet<String> myArticleReverse;

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	final ZhiyueApi api;
	final UserManager userManager;

	public MyArticleReverseManager(ZhiyueApi api, UserManager userManager) {
		this.api = api;
		this.userManager = userManager;
	}

	public void clear() {
		myArticleReverse = null;
	}

	public HashSet<String> grabMyArticleReverse() {
		if (myArticleReverse == null) {
			try {
				// A failed or empty load falls back to an empty set, so callers always get a
				// usable set.
				myArticleReverse = api.getUserArticleReverse(userManager.getUserId());
			} catch (Exception e) {
			}
			if (myArticleReverse == null) {
				myArticleReverse = new HashSet<String>();
			}
		}
		return myArticleReverse;
	}

	public void saveMyArticleReverse() {
		// Only a set that has been loaded is stored; exceptions are swallowed.
		if (myArticleReverse != null) {
			try {
				api.storeUserArticleReverse(userManager.getUserId(), myArticleReverse);
			} catch (Exception e) {
			}
		}

	}

	public boolean isArticleReverse(String itemId) {
		try {
			rwLocker.readLock().lock();
			return grabMyArticleReverse().contains(itemId);
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public void setArticleReverse(String itemId) {
		try {
			rwLocker.writeLock().lock();
			grabMyArticleReverse().add(itemId);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public void resetArticleReverse(String itemId) {
		try {
			rwLocker.writeLock().lock();
			grabMyArticleReverse().remove(itemId);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}
}
