/*
 * Keeps the user's liked service items as one paged list. getNew loads the first page, network
 * first or local first, and getMore appends the next page. like and unlike clear the list on
 * success, so the next getNew fetches again. updateItem swaps in an edited item through
 * SpItemsManager.replace and saves the list; getStatus does not touch the stored list.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 我收藏的服务点
 */
public class SpLikedManager {

	final ZhiyueApi api;
	final SpItemManagers spItemManagers;
	SpItemList items;

	public SpLikedManager(ZhiyueApi api, SpItemManagers spItemManagers) {
		this.api = api;
		this.spItemManagers = spItemManagers;
	}

	public synchronized void clear() {
		items = null;
	}

	public synchronized SpItemList getItems() {
		return items;
	}

	public SpItemList getNew(boolean remote) throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		// Even a null result replaces the stored list.
		SpItemList result = api.getSpLikedList(remote ? ExcuteType.REMOTE_FIRST : ExcuteType.LOCAL_FIRST, "0");
		synchronized (this) {
			items = result;
		}
		return result;
	}

	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Without a first page there is no cursor, so nothing is fetched and 0 is returned.
		SpItemList old = getItems();
		if (old == null)
			return 0;
		SpItemList more = api.getSpLikedList(ExcuteType.REMOTE_ONLY, old.getNext());
		if (more == null || more.getItems() == null || more.getItems().size() == 0)
			return 0;
		synchronized (this) {
			// Appends to the list read before the fetch. After a clear or a new getNew in between,
			// the page lands in a list that is no longer stored.
			old.getItems().addAll(more.getItems());
			old.setNext(more.getNext());
		}
		return more.getItems().size();
	}

	public ActionMessage like(String id) throws HttpException, DataParserException {
		ActionMessage result = api.spLike(id);
		// Only a non-null result with code 0 clears the list; getItems then returns null until
		// getNew runs again.
		if (result != null && result.getCode() == 0)
			clear();
		return result;
	}

	public ActionMessage unlike(String id) throws HttpException, DataParserException {
		ActionMessage result = api.spUnlike(id);
		if (result != null && result.getCode() == 0)
			clear();
		return result;
	}

	public void updateItem(SpItem item) throws JsonFormaterException, IOException {
		SpItemList list = getItems();
		// Does nothing when the list was cleared, for example after a successful like or unlike,
		// or when the item's id is not in it.
		if (list == null || !SpItemsManager.replace(list.getItems(), item))
			return;
		api.updateSpLikedList(list);
	}

	/**
	 * 服务点是否被收藏：{id: "1"|"0"}，网络不通时用该类目上次读到的
	 */
	public Map<String, String> getStatus(String catId, List<String> ids) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// Always REMOTE_FIRST; the map comes back as the api returns it and nothing is cached
		// here.
		return api.getSpStatus(ExcuteType.REMOTE_FIRST, catId, ids);
	}
}
