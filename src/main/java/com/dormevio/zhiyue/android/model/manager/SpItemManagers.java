/*
 * Hands out one SpItemsManager per category id, creating it on first request under the lock.
 * Concurrent callers for the same id get the same instance and share its loaded list.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 各服务类目下的服务点列表，每个类目一个
 */
public class SpItemManagers {

	final ZhiyueApi api;
	final Map<String, SpItemsManager> managers = new HashMap<String, SpItemsManager>();

	public SpItemManagers(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized SpItemsManager grab(String catId) {
		SpItemsManager manager = managers.get(catId);
		if (manager == null) {
			manager = new SpItemsManager(api, catId);
			managers.put(catId, manager);
		}
		return manager;
	}
}
