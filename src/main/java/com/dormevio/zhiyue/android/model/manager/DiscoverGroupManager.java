/*
 * Loads and keeps a paged list of discover groups for one id. queryMore fetches the page after the
 * stored next cursor under the write lock. With concat set, each page is appended to the kept
 * list; otherwise the page replaces it. A next value of "-1" marks the end; noMore reports it, and
 * queryMore respects it unless asked for a first query. updateVisible copies status changes into
 * the matching groups.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class DiscoverGroupManager {
	final ZhiyueApi api;
	final String id;
	/**
	 * When false, every fetched page replaces the kept list instead of being appended.
	 */
	final boolean concat;

	GroupMetas groups;
	final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	public DiscoverGroupManager(ZhiyueApi api, String id, boolean concat) {
		this.api = api;
		this.id = id;
		this.concat = concat;
	}

	public boolean noMore() {
		try {
			rwLocker.readLock().lock();
			if (groups != null && StringUtils.equals(groups.getNext(), "-1"))
				return true;
			return false;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public GroupMetas getGroups() {
		try {
			rwLocker.readLock().lock();
			return groups;
		} finally {
			rwLocker.readLock().unlock();
		}
	}

	public int queryMore(boolean isQueryFirst) throws DataParserException, HttpException {
		try {
			rwLocker.writeLock().lock();
			// next == -1, table was sync all ,then no need more
			String next = getNext();
			// isQueryFirst lets the request go out even past the end marker. The cursor sent is
			// still the stored one, or null when nothing is stored.
			if (StringUtils.equals(next, "-1") && (!isQueryFirst))
				return 0;

			GroupMetas result = api.getDiscoverGroups(id, next, null);
			if (result == null)
				return 0;
			List<GroupMeta> items = result.getItems();
			// A page without items still updates the cursor, or becomes the kept object when none
			// exists yet, and counts as 0.
			if (items == null) {
				if (groups == null) {
					groups = result;
					return 0;
				}
				groups.setNext(result.getNext());
				return 0;
			}
			meger(result);
			// Returns the size of the fetched page, not of the kept list.
			return items.size();
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	/**
	 * 群的加入、推送、申请状态在群资料页改了之后，同步到列表里
	 */
	public void updateVisible(String groupId, int visible, int push, int apply) {
		try {
			rwLocker.writeLock().lock();
			if (groups == null || groups.getItems() == null)
				return;
			for (GroupMeta group : groups.getItems()) {
				// Every group with that id is updated, duplicates included.
				if (StringUtils.equals(group.getId(), groupId)) {
					group.setVisible(visible);
					group.setPush(push);
					group.setApply(apply);
				}
			}
		} finally {
			rwLocker.writeLock().unlock();
		}
	}

	private void meger(GroupMetas result) {
		if (!concat || groups == null) {
			groups = result;
			return;
		}
		groups.setNext(result.getNext());
		List<GroupMeta> items = groups.getItems();
		if (items == null) {
			// Sized to the incoming page, since the kept object had no list.
			items = new ArrayList<GroupMeta>(result.getItems().size());
			groups.setItems(items);
		}
		items.addAll(result.getItems());
	}

	private String getNext() {
		return groups != null ? groups.getNext() : null;
	}
}
