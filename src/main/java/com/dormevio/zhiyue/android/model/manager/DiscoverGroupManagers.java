/*
 * Builds a DiscoverGroupManager for a discover id; every grab call constructs a new one.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;

public class DiscoverGroupManagers {
	final ZhiyueApi api;

	public DiscoverGroupManagers(ZhiyueApi api) {
		this.api = api;
	}

	public DiscoverGroupManager grab(String id, DiscoverType.ShowType type) {
		// The show type only sets whether pages are concatenated.
		return new DiscoverGroupManager(api, id, DiscoverType.isConcat(type));
	}
}
