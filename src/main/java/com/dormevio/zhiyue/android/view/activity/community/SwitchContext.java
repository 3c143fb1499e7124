/*
 * Bundles the title view, list controller and refresh view used when the community filter changes;
 * SwitchListener reads the final fields directly within the package.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.widget.TextView;

import com.dormevio.zhiyue.android.view.widget.RefreshView;

/**
 * 切换讨论区筛选时要改的界面：标题、帖子列表和刷新按钮
 */
public class SwitchContext {

	final TextView titleView;
	final ListViewController listViewController;
	final RefreshView refreshView;

	public SwitchContext(TextView titleView, ListViewController listViewController, RefreshView refreshView) {
		this.titleView = titleView;
		this.listViewController = listViewController;
		this.refreshView = refreshView;
	}
}
