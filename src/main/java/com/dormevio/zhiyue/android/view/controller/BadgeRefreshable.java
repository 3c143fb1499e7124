/*
 * Callback that receives the new count for the type and id it was registered under.
 */
package com.dormevio.zhiyue.android.view.controller;

/**
 * 收到角标数变化时刷新自己
 */
public interface BadgeRefreshable {

	void refresh(int count);
}
