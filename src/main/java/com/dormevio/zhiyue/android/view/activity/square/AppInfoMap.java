/*
 * Keeps AppInfo objects keyed by id, in insertion order. A later put with the same id replaces the
 * stored object but keeps its original position. Bookmarked apps are flagged as marked as they are
 * added. Search text is resolved by scanning for an equal name or id, and the suggestion list
 * follows the same order.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地已知的应用，按 id 查找；搜索框的候选词为应用的名字和 id
 */
public class AppInfoMap {

	final Map<String, AppInfo> appInfos = new LinkedHashMap<String, AppInfo>();

	public AppInfo get(String id) {
		return appInfos.get(id);
	}

	public void put(AppInfo appInfo) {
		appInfos.put(appInfo.getId(), appInfo);
	}

	public void put(BookmarkApps bookmarkApps) {
		// Each bookmarked app is marked before it is stored, so it replaces any unmarked copy with
		// the same id.
		for (AppInfo appInfo : bookmarkApps.items()) {
			appInfo.setMarked(true);
			put(appInfo);
		}
	}

	/**
	 * 候选词对应的应用：名字或 id 相同
	 */
	public AppInfo getAppInfo(String filter) {
		// A linear scan in which the first app, in insertion order, whose name or id equals the
		// filter wins; returns null when none matches.
		for (AppInfo appInfo : appInfos.values()) {
			if (StringUtils.equals(appInfo.getName(), filter) || StringUtils.equals(appInfo.getId(), filter)) {
				return appInfo;
			}
		}
		return null;
	}

	public String[] getSearchFilter() {
		List<String> filters = new ArrayList<String>();
		for (AppInfo appInfo : appInfos.values()) {
			// Blank names are skipped, but the id is always added, so each app gives one or two
			// suggestions; a name equal to another app's id is not removed as a duplicate.
			if (StringUtils.isNotBlank(appInfo.getName())) {
				filters.add(appInfo.getName());
			}
			filters.add(appInfo.getId());
		}
		return filters.toArray(new String[filters.size()]);
	}
}
