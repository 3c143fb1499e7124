/*
 * Keeps the loaded service item list for one category id. getNew replaces it with the first page,
 * taken either network first or local first. getMore appends the next page. updateItem swaps in an
 * edited item by id and saves the whole list through the api. The lock guards only the field and
 * the append, never the network calls.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 一个服务类目下的服务点列表
 */
public class SpItemsManager {

	final ZhiyueApi api;
	final String catId;
	SpItemList items;

	public SpItemsManager(ZhiyueApi api, String catId) {
		this.api = api;
		this.catId = catId;
	}

	public synchronized SpItemList getItems() {
		return items;
	}

	public SpItemList getNew(boolean remote, ExcuteTrace trace) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// remote picks REMOTE_FIRST over LOCAL_FIRST, and "0" requests the first page. Even a null
		// result replaces the stored list, after which getMore returns 0.
		SpItemList result = api.getSpItemList(remote ? ExcuteType.REMOTE_FIRST : ExcuteType.LOCAL_FIRST, trace,
				catId, "0");
		synchronized (this) {
			items = result;
		}
		return result;
	}

	public int getMore() throws DataParserException, HttpException, NetworkUnusableException, IOException {
		SpItemList old = getItems();
		if (old == null)
			return 0;
		// More pages are always requested with REMOTE_ONLY and no trace, from old's next cursor.
		SpItemList more = api.getSpItemList(ExcuteType.REMOTE_ONLY, null, catId, old.getNext());
		if (more == null || more.getItems() == null || more.getItems().size() == 0)
			return 0;
		synchronized (this) {
			// Appends to the list read before the fetch. If getNew replaced the stored list in the
			// meantime, the page goes to the old list and not the new one.
			old.getItems().addAll(more.getItems());
			old.setNext(more.getNext());
		}
		return more.getItems().size();
	}

	/**
	 * 用改过的服务点替换列表里的同一个，并存到本地
	 */
	public void updateItem(SpItem item) throws JsonFormaterException, IOException {
		SpItemList list = getItems();
		// Nothing is saved when no list is loaded or no item has a matching id.
		if (list == null || !replace(list.getItems(), item))
			return;
		api.updateSpItemList(catId, list);
	}

	/**
	 * Replaces the first item whose id equals item's id (compared with StringUtils.equals) and
	 * reports whether one matched; a null list or item gives false. SpLikedManager reuses it.
	 * Example: ids [a, b, b] with a new b replaces only index 1.
	 */
	static boolean replace(List<SpItem> items, SpItem item) {
		if (items == null || item == null)
			return false;
		for (int i = 0; i < items.size(); i++) {
			if (StringUtils.equals(items.get(i).getId(), item.getId())) {
				items.set(i, item);
				return true;
			}
		}
		return false;
	}
}
