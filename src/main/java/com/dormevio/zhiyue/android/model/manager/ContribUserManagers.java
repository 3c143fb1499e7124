package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.BlockedUserList;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 社区里我屏蔽的用户：屏蔽、取消屏蔽和屏蔽名单
 */
public class ContribUserManagers {

	final ZhiyueApi api;
	List<BlockedUser> blockedUsers;
	String next;

	public ContribUserManagers(ZhiyueApi api) {
		this.api = api;
	}

	public ActionMessage contribBlock(String uid) throws HttpException, DataParserException {
		ActionMessage result = api.contribBlock(uid);
		// Code 0 counts as success; any other code or a null result leaves the cache untouched and
		// is still returned.
		if (result != null && result.getCode() == 0) {
			synchronized (this) {
				// Dropping the list also makes hasMore false, so queryMoreBlockedUsers does
				// nothing until a fresh first page is loaded.
				blockedUsers = null;
				next = null;
			}
		}
		return result;
	}

	public ActionMessage contribRemoveBlock(String uid) throws HttpException, DataParserException {
		ActionMessage result = api.contribRemoveBlock(uid);
		if (result != null && result.getCode() == 0) {
			synchronized (this) {
				if (blockedUsers != null) {
					// Removes every entry with that user id, so duplicates are all dropped.
					Iterator<BlockedUser> it = blockedUsers.iterator();
					while (it.hasNext()) {
						if (StringUtils.equals(it.next().getUserId(), uid))
							it.remove();
					}
				}
			}
		}
		return result;
	}

	public synchronized List<BlockedUser> getBlockedUser() {
		return blockedUsers;
	}

	public synchronized boolean hasMore() {
		// Needs a loaded first page and a cursor that is neither blank nor "-1".
		return blockedUsers != null && StringUtils.isNotBlank(next) && !StringUtils.equals(next, "-1");
	}

	public List<BlockedUser> queryNewBlockedUsers(ExcuteType excuteType, String rpp) throws HttpException,
			DataParserException, NetworkUnusableException, IOException {
		BlockedUserList result = api.getBlockedUserList(excuteType, "0", rpp);
		synchronized (this) {
			if (result != null) {
				// An empty page is stored as an empty list so the list still counts as loaded for
				// paging.
				blockedUsers = result.getItems() != null ? result.getItems() : new ArrayList<BlockedUser>(0);
				next = result.getNext();
			}
			return blockedUsers;
		}
	}

	/**
	 * @return 新取到的人数
	 */
	public int queryMoreBlockedUsers(String rpp) throws NetworkUnusableException, IOException,
			DataParserException, HttpException {
		if (!hasMore())
			return 0;
		// Later pages are always requested with REMOTE_ONLY and the saved cursor, whatever type
		// loaded the first page.
		BlockedUserList result = api.getBlockedUserList(ExcuteType.REMOTE_ONLY, next, rpp);
		if (result == null || result.getItems() == null)
			return 0;
		synchronized (this) {
			// A contribBlock during the request sets the list to null; the fetched page is then
			// discarded.
			if (blockedUsers == null)
				return 0;
			blockedUsers.addAll(result.getItems());
			next = result.getNext();
		}
		return result.getItems().size();
	}
}
