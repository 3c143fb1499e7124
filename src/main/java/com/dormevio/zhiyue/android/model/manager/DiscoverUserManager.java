/*
 * Holds the paged user list for one discover id and fetches further pages under a write lock.
 * queryMore reads the stored cursor, calls the API and folds the page in through meger; noMore and
 * getUsers read the same state under the read lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.utils.LocationDetecter;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class DiscoverUserManager {
	final ZhiyueApi api;
	final String id;
	final boolean concat;
	final LocationDetecter locDetecter;

	DiscoverUsers users;
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	public DiscoverUserManager(ZhiyueApi api, String id, boolean concat,
			LocationDetecter locDetecter) {
		this.api = api;
		this.id = id;
		this.concat = concat;
		this.locDetecter = locDetecter;
	}

	public boolean noMore() {
		try {
			rwLocker.readLock().lock();
			if (users != null && StringUtils.equals(users.getNext(), "-1"))
				return true;
			return false;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public DiscoverUsers getUsers() {
		try {
			rwLocker.readLock().lock();
			return users;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public int queryMore(boolean isQueryFirst) throws DataParserException,
			HttpException {
		try {
			rwLocker.writeLock().lock();
			// next == -1, table was sync all ,then no need more
			String next = getNext();
			// A first query still goes out when the cursor is "-1"; only follow-up queries stop
			// there.
			if (StringUtils.equals(next, "-1") && (!isQueryFirst))
				return 0;
			String loc = null;
			// location is only sent for discover id "2" on the first query
			if (StringUtils.equals(id, "2") && isQueryFirst) {
				loc = locDetecter.detect(false);
			}

			// A null result leaves the stored users untouched and counts as 0.
			DiscoverUsers result = api.getDiscoverUsers(id, next, loc);
			if (result == null)
				return 0;
			List<VoUserMe> items = result.getItems();
			// A page without items still carries a cursor, so that cursor is kept, or the whole
			// result is stored if nothing is stored yet.
			if (items == null) {
				if (users == null) {
					users = result;
					return 0;
				}
				users.setNext(result.getNext());
				return 0;
			}
			meger(result);
			// Returns the size of this page, not the total stored.
			return items.size();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private void meger(DiscoverUsers result) {
		// Without concat each page replaces the last one; with concat the first page is stored as
		// is.
		if (!concat || users == null) {
			users = result;
			return;
		}
		users.setNext(result.getNext());
		List<VoUserMe> items = users.getItems();
		// If the stored page had no item list, one sized to the incoming page is created before
		// appending.
		if (items == null) {
			items = new ArrayList<VoUserMe>(result.getItems().size());
			users.setItems(items);
		}
		items.addAll(result.getItems());
	}

	private String getNext() {
		return users != null ? users.getNext() : null;
	}
}
