/*
 * Holds one paged list of posts for a single ContribType. getNewContribList fetches the first page
 * and replaces the list. getMoreContribList appends the page at the list's next cursor, and
 * removeContribByUser drops one user's posts. A read-write lock guards the list reference and its
 * changes, and network calls run before the write lock is taken.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * 一种社区列表（全部、精华、我发的……）的帖子
 */
public class ContribManager {

	final ContribType type;
	final ZhiyueApi api;
	final HtmlParserImpl htmlParserImpl;
	final int maxArticleImageWidthPixels;

	ContribList contribList;
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	public ContribManager(ContribType type, ZhiyueApi api, HtmlParserImpl htmlParserImpl,
			int maxArticleImageWidthPixels) {
		this.type = type;
		this.api = api;
		this.htmlParserImpl = htmlParserImpl;
		this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
	}

	public ContribList getContribList() {
		try {
			rwLocker.readLock().lock();
			return contribList;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	/**
	 * Sets the list only when none is held yet, so a loaded list is never overwritten.
	 */
	public void ifNullThenSet(ContribList cl) {
		try {
			rwLocker.writeLock().lock();
			if (contribList == null)
				contribList = cl;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * 取第一页，替换现有列表
	 */
	public ContribList getNewContribList(String uid, ExcuteType excuteType, String includeNoPic,
			String includeSubmitter, String filter) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// Cursor "0" asks for the first page. A null reply keeps the current list and returns it,
		// which may itself be null.
		ContribWithUserBvo bvo = api.getContribListWithContent(uid, excuteType, "0", null, type, null, filter);
		ContribList result = bvo == null ? null : new ContribList(bvo, htmlParserImpl, maxArticleImageWidthPixels);
		try {
			rwLocker.writeLock().lock();
			if (result != null)
				contribList = result;
			return contribList;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * 取下一页，接到现有列表后面
	 * 
	 * @return 新取到的条数
	 */
	public int getMoreContribList(String uid, String includeNoPic, String includeSubmitter, String filter)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		ContribList current = getContribList();
		// With no first page, or when the list reports no more, nothing is fetched and 0 is
		// returned.
		if (current == null || current.noMore())
			return 0;
		ContribWithUserBvo bvo = api.getContribListWithContent(uid, ExcuteType.REMOTE_ONLY, current.getNext(), null,
				type, null, filter);
		if (bvo == null)
			return 0;
		try {
			rwLocker.writeLock().lock();
			// The return value is the growth in size across add; for example, 20 before and 35
			// after gives 15.
			int before = current.size();
			current.add(bvo, htmlParserImpl);
			return current.size() - before;
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	public void removeContribByUser(String userId) {
		try {
			rwLocker.writeLock().lock();
			if (contribList != null)
				contribList.removeContribByUser(userId);
		} finally {
			rwLocker.writeLock().unlock();
		}
	}
}
