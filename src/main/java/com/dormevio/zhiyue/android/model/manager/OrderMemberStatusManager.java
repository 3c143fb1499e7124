/*
 * Caches, per item id, whether the current user has joined that item, and asks the server in
 * batches of ids on a miss. get checks the map, queries a one-id batch on a miss, then reads the
 * map again. set records a local change without any request.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 当前用户是否已加入各店铺会员的缓存
 */
public class OrderMemberStatusManager {

	public static class Status {
		final boolean joined;

		public Status(boolean joined) {
			this.joined = joined;
		}

		public boolean isJoined() {
			return joined;
		}
	}

	final ZhiyueApi api;
	final Map<String, Status> statusMap = new HashMap<String, Status>();

	public OrderMemberStatusManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized void clear() {
		statusMap.clear();
	}

	/**
	 * Returns null when the server returns null, because query then stores nothing for the id.
	 */
	public Status get(String itemId) throws HttpException, DataParserException {
		synchronized (this) {
			Status status = statusMap.get(itemId);
			if (status != null)
				return status;
		}
		List<String> ids = new ArrayList<String>(1);
		ids.add(itemId);
		query(ids);
		synchronized (this) {
			return statusMap.get(itemId);
		}
	}

	/**
	 * @return 店铺 id 到状态（"1" 为已加入）的映射
	 */
	public Map<String, String> query(List<String> ids) throws HttpException, DataParserException {
		Map<String, String> result = api.orderMemberStatus(ids);
		if (result != null) {
			synchronized (this) {
				// Every requested id gets an entry, so an id absent from the result is cached as
				// not joined and not asked again. Example: ids [a, b] with result {a:"1"} stores a
				// as joined and b as not joined.
				for (String id : ids)
					statusMap.put(id, new Status("1".equals(result.get(id))));
			}
		}
		return result;
	}

	public synchronized void set(String itemId, boolean joined) {
		statusMap.put(itemId, new Status(joined));
	}
}
