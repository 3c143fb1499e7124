package com.dormevio.zhiyue.android.model.meta.app;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Iterator;

/**
 * 收藏的应用，保存在本地
 */
public class BookmarkApps extends AppInfos {

	/**
	 * Removing first keeps one entry per id, and the app then goes to the front, so bookmarking it
	 * again moves it to the top.
	 */
	public void bookmark(AppInfo app) {
		unbookmark(app);
		items.add(0, app);
	}

	public void unbookmark(AppInfo app) {
		Iterator<AppInfo> it = items.iterator();
		while (it.hasNext()) {
			// Compares ids with StringUtils.equals and removes every match, not only the first.
			if (StringUtils.equals(it.next().getId(), app.getId())) {
				it.remove();
			}
		}
	}
}
