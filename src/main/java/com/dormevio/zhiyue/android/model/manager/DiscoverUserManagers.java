/*
 * Caches one DiscoverUserManager per discover id, so paging state survives repeated lookups.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;
import com.dormevio.zhiyue.android.utils.LocationDetecter;

import java.util.HashMap;

public class DiscoverUserManagers {
	final HashMap<String, DiscoverUserManager> data = new HashMap<String, DiscoverUserManager>();
	final ZhiyueApi api;
	final LocationDetecter locDetecter;

	public DiscoverUserManagers(ZhiyueApi api, LocationDetecter locDetecter) {
		this.api = api;
		this.locDetecter = locDetecter;
	}

	public DiscoverUserManager grab(String id, DiscoverType.ShowType type) {
		DiscoverUserManager ret = data.get(id);
		if (ret == null) {
			// The concat flag is fixed when an id is first seen; later calls with another show
			// type get the cached manager unchanged.
			ret = new DiscoverUserManager(api, id, DiscoverType.isConcat(type),
					locDetecter);
			data.put(id, ret);
		}
		return ret;
	}
}
