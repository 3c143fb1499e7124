/*
 * Keeps a paged list of community messages in memory: queryNewContribMessage loads the first page
 * with cursor "0" and replaces the list, queryMoreContribMessage appends the page after the saved
 * cursor, and getContribMessage and hasMore read the shared state. The list and cursor are read
 * and written under this object's lock, and the API calls run outside it. queryMore returns 0
 * until a first page has been stored.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 社区消息（别人对我的帖子的回复、喜欢），分页
 */
public class ContribMessageManager {

	final ZhiyueApi api;
	/**
	 * Null until a first page arrives, and again after clear; an empty page is stored as an empty
	 * list, not null.
	 */
	List<ContribMessageBvo> messages;
	/**
	 * Cursor for the next page as sent by the server; blank or "-1" means there are no more pages.
	 */
	String next;

	public ContribMessageManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		messages = null;
		next = null;
	}

	public synchronized List<ContribMessageBvo> getContribMessage() {
		return messages;
	}

	public synchronized boolean hasMore() {
		// Example: after a first page with next "20" this is true; with next "-1" or "" it is
		// false, and before any first page it is false.
		return messages != null && StringUtils.isNotBlank(next) && !StringUtils.equals(next, "-1");
	}

	public List<ContribMessageBvo> queryNewContribMessage(ExcuteType excuteType, String since, String include,
			String size, String isNew) throws HttpException, DataParserException, NetworkUnusableException,
			IOException {
		// On a null result the stored list and cursor stay as they were, and the old list is
		// returned.
		ContribMessageListBvo result = api.getContribMessage(excuteType, "0", size, since, isNew);
		synchronized (this) {
			if (result != null) {
				messages = result.getItems() != null ? result.getItems() : new ArrayList<ContribMessageBvo>(0);
				next = result.getNext();
			}
			return messages;
		}
	}

	/**
	 * @return 新取到的条数
	 */
	public int queryMoreContribMessage(String include, String isNew) throws NetworkUnusableException, IOException,
			DataParserException, HttpException {
		if (!hasMore())
			return 0;
		ContribMessageListBvo result = api.getContribMessage(ExcuteType.REMOTE_ONLY, next, null, null, isNew);
		if (result == null || result.getItems() == null)
			return 0;
		synchronized (this) {
			// If clear ran while the request was in flight, the fetched page is discarded.
			if (messages == null)
				return 0;
			messages.addAll(result.getItems());
			next = result.getNext();
		}
		// The size of the fetched page, so 0 can mean no page or an empty page.
		return result.getItems().size();
	}
}
