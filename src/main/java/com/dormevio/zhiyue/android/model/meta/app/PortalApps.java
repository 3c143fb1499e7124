package com.dormevio.zhiyue.android.model.meta.app;

/**
 * 应用广场的应用列表，分页加载
 */
public class PortalApps extends AppInfos {

	/**
	 * Adds one app and moves the cursor to next.
	 */
	public void append(AppInfo appInfo, String next) {
		items.add(appInfo);
		this.next = next;
	}

	public void append(PortalApps apps) {
		items.addAll(apps.items);
		this.next = apps.next;
	}

	/**
	 * Clears first, so afterwards this holds exactly the items and cursor of apps.
	 */
	public void reset(PortalApps apps) {
		items.clear();
		append(apps);
	}
}
