/*
 * Caches withdraw-record lists from ZhiyueApi in a map keyed by the status number as a decimal
 * string, and pages through them with a server cursor. loadNew fills an empty slot from the first
 * page, loadMore appends later pages to the stored list, and the clear methods empty either the
 * whole map or one status's list. Reads take the read lock and changes take the write lock. The
 * account, SMS, withdraw-apply and bank-list calls go straight to the API and are not cached.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class OrderAccountManager {

	ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();

	final ZhiyueApi api;
	/**
	 * The key is "" + status, so status 3 is stored and looked up under "3".
	 */
	TreeMap<String, OrderWithdrawMetas> data;

	public OrderAccountManager(ZhiyueApi api) {
		this.api = api;
		data = new TreeMap<String, OrderWithdrawMetas>();
	}

	public void clear() {
		rwLocker.writeLock().lock();
		if (data != null && data.size() > 0)
			data.clear();
		rwLocker.writeLock().unlock();
	}
	
	/**
	 * Empties the stored list object for that status but leaves its entry in the map; getItems
	 * takes the read lock while the write lock is held, which a ReentrantReadWriteLock allows for
	 * the same thread.
	 */
	public void clear(int status) {
		rwLocker.writeLock().lock();
		OrderWithdrawMetas items = getItems(status);
		if (items != null && items.getItems() != null)
			items.clear();
		rwLocker.writeLock().unlock();
	}

	public OrderWithdrawMetas getItems(int status) {
		rwLocker.readLock().lock();
		try {
			return data.get("" + status);
		} finally {
			rwLocker.readLock().unlock();
		}

	}

	/**
	 * Returns the stored list when it has entries; otherwise fetches from cursor "0" and stores
	 * the result only if it is non-empty, so an empty page is returned to the caller but not kept.
	 * If the put throws, the lock is released and the fetched list is still returned.
	 */
	public OrderWithdrawMetas loadNew(String itemId, int state, String size)
			throws HttpException, DataParserException {
		OrderWithdrawMetas items = getItems(state);
		if (items == null || items.size() <= 0) {
			items = api.withdrawList(itemId, state, "0", size);
			try {
				rwLocker.writeLock().lock();
				if (items != null && items.size() > 0) {
					data.put("" + state, items);
				}
			} catch (Throwable e) {
				rwLocker.writeLock().unlock();
				return items;
			}
			rwLocker.writeLock().unlock();
		}
		return items;
	}

	/**
	 * Returns how many entries were added. With nothing stored it runs loadNew and reports the
	 * stored list's size, which is 0 when that page was empty. With a positive next cursor it
	 * fetches from that cursor. Otherwise it returns 0.
	 */
	public int loadMore(String itemId, int state, String size)
			throws HttpException, DataParserException {
		OrderWithdrawMetas items = getItems(state);
		if (items == null) {
			loadNew(itemId, state, size);
			OrderWithdrawMetas metas = getItems(state);
			return metas != null ? metas.size() : 0;
		} else if (items.getLongNext() > 0) {
			OrderWithdrawMetas more = api.withdrawList(itemId, state,
					items.getNext(), size);
			try {
				rwLocker.writeLock().lock();
				// Re-read under the write lock so the new page is appended to whatever list is
				// stored now, not the one seen before the network call.
				items = getItems(state);
				if (more != null && more.size() > 0) {
					items.getItems().addAll(more.getItems());
					items.setNext(more.getNext());
				}
				return more != null ? more.size() : 0;
			} finally {
				rwLocker.writeLock().unlock();
			}
		}
		return 0;
	}

	public AccountInfoMeta accountInfo(String itemId) throws HttpException,
			DataParserException {
		return api.accountInfo(itemId);
	}

	public AccountInfoMeta accountSet(String itemId, String account,
			String name, String bankName, String branchName,
			String code) throws HttpException, DataParserException {
		return api.accountSet(itemId, account, name, bankName,
				branchName, code);
	}

	public VoSendSmsResult accountSms() throws HttpException,
			DataParserException {
		return api.accountSms();
	}

	public ActionMessage withdrawApply(String itemId, Float amount,
			String password) throws HttpException, DataParserException {
		return api.withdrawApply(itemId, amount, password);
	}

	public List<BankInfoMeta> withdrawBanks() throws HttpException,
			DataParserException {
		return api.withdrawBanks();
	}
}
