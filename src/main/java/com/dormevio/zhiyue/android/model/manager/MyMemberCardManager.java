/*
 * Keeps the paged list of shops where the user holds a membership. loadNew fetches the first page
 * and replaces the list, and loadMore appends later pages. Joining or leaving a membership clears
 * the list on success, so the next load fetches it again.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 我的会员卡：我加入了会员的店铺
 */
public class MyMemberCardManager {

	final ZhiyueApi api;
	OrderItemMetas data;

	public MyMemberCardManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		data = null;
	}

	public synchronized OrderItemMetas getData() {
		return data;
	}

	public OrderItemMetas loadNew() throws HttpException, DataParserException, IOException,
			NetworkUnusableException {
		// The first page is fetched with REMOTE_FIRST; later pages use REMOTE_ONLY.
		OrderItemMetas result = api.myMemberCards(ExcuteType.REMOTE_FIRST, "0");
		synchronized (this) {
			data = result;
		}
		return result;
	}

	public int loadMore() throws HttpException, DataParserException, IOException, NetworkUnusableException {
		OrderItemMetas old = getData();
		if (old == null)
			return 0;
		OrderItemMetas more = api.myMemberCards(ExcuteType.REMOTE_ONLY, old.getNext());
		// Returns 0 when no list is kept or the page is empty; otherwise it returns the page's
		// size.
		if (more == null || more.getItems() == null || more.size() == 0)
			return 0;
		synchronized (this) {
			old.getItems().addAll(more.getItems());
			old.setNext(more.getNext());
		}
		return more.size();
	}

	public ActionMessage orderJoinMember(String itemId) throws HttpException, DataParserException {
		ActionMessage result = api.orderJoinMember(itemId);
		// Only a code of 0 clears the list; any other reply keeps it.
		if (result != null && result.getCode() == 0)
			clear();
		return result;
	}

	public ActionMessage orderRemoveMember(String itemId) throws HttpException, DataParserException {
		ActionMessage result = api.orderRemoveMember(itemId);
		if (result != null && result.getCode() == 0)
			clear();
		return result;
	}
}
