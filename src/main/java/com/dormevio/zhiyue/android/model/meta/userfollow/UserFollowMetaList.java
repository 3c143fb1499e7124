/*
 * Wraps a list of UserFollowMeta entries, swapping a null list for an empty one so every lookup
 * works on a real list.
 */
package com.dormevio.zhiyue.android.model.meta.userfollow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserFollowMetaList {
	final List<UserFollowMeta> data;

	public UserFollowMetaList(List<UserFollowMeta> users) {
		if (users == null) {
			users = new ArrayList<UserFollowMeta>(0);
		}

		this.data = users;
	}

	public int size() {
		return data.size();
	}

	public UserFollowMeta get(int idx) {
		return data.get(idx);
	}

	public UserFollowMeta getListItemByClipId(String clipId) {
		for (UserFollowMeta meta : data) {
			// Returns the first entry whose item id equals clipId, or null if none matches; clipId
			// must be non-null.
			if (clipId.equals(meta.getItemId())) {
				return meta;
			}
		}

		return null;
	}
}
