/*
 * Keeps one refresh flag in an AtomicBoolean, so every thread reads and updates the same value.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主框架的刷新状态：头部刷新进行中时不再发起新的刷新
 */
public class IMainFrameStatus {

	final AtomicBoolean refreshing = new AtomicBoolean(false);

	public void setRefreshing(boolean refreshing) {
		this.refreshing.set(refreshing);
	}

	public boolean headRefreshing() {
		return refreshing.get();
	}

	/**
	 * Atomic test-and-set. It returns true only for the caller that flips the flag from false to
	 * true, so two racing callers cannot both start a refresh. That caller must later call
	 * setRefreshing(false).
	 */
	public boolean ifNotRefreshingThenSetRefreshing() {
		return refreshing.compareAndSet(false, true);
	}
}
