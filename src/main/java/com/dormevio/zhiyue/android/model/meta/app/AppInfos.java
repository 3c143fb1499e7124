/*
 * Base paged list of apps. items starts empty, and both items and getItems return that same list,
 * which callers can change in place.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组应用，next 为 "-1" 或空时没有更多
 */
public class AppInfos {
	List<AppInfo> items = new ArrayList<AppInfo>();
	String next;

	public List<AppInfo> items() {
		return items;
	}

	public List<AppInfo> getItems() {
		return items;
	}

	public String getNext() {
		return next;
	}

	public boolean hasMore() {
		// False for null, "" and "-1"; a cursor such as "20" gives true.
		return next != null && next.length() > 0 && !"-1".equals(next);
	}
}
