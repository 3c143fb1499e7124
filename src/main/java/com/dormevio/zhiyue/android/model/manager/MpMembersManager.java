/*
 * Loads member pages and merges later pages into the caller's DiscoverUsers object.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;

import org.apache.http.HttpException;

public class MpMembersManager {
	final ZhiyueApi zhiyueApi;

	public MpMembersManager(ZhiyueApi zhiyueApi) {
		this.zhiyueApi = zhiyueApi;
	}

	// 载入
	public DiscoverUsers load(String id, String pageSize)
			throws HttpException, DataParserException {
		// A null cursor asks for the first page.
		return zhiyueApi.getMpMembers(id, null, pageSize);
	}

	// 载入更多
	public DiscoverUsers load(String id, DiscoverUsers currentDiscoverUsers,
			String pageSize) throws HttpException, DataParserException {
		// With no current data this falls back to the first page; otherwise the new page's items
		// are appended into the given object, which is then returned.
		if (currentDiscoverUsers == null) {
			currentDiscoverUsers = load(id, pageSize);
		} else {
			DiscoverUsers result = zhiyueApi.getMpMembers(id,
					currentDiscoverUsers.getNext(), pageSize);
			if (result != null) {
				if ((result.getItems() != null && result.getItems().size() > 0)) {
					currentDiscoverUsers.getItems().addAll(result.getItems());
				}
				// The cursor is taken from the new page even when it holds no items; a null result
				// leaves the object unchanged.
				currentDiscoverUsers.setNext(result.getNext());
			}
		}
		return currentDiscoverUsers;
	}

}
