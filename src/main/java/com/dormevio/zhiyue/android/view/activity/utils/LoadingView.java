/*
 * Counts the loads in progress, so that overlapping loads keep the progress bar visible until the
 * last one ends. Every change re-applies visibility to the refresh button and the progress bar,
 * either of which may be null.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.view.activity.main.IFrameLoadingView;

/**
 * 头部刷新按钮和进度圈的切换：加载时显示进度圈，结束后显示刷新按钮
 */
public class LoadingView implements IFrameLoadingView {

	ImageButton refreshView;
	final ProgressBar progressBar;
	int loading = 0;

	public LoadingView(ImageButton refreshView, ProgressBar progressBar) {
		this.refreshView = refreshView;
		this.progressBar = progressBar;
	}

	/**
	 * The new button immediately gets the visibility that matches the current count.
	 */
	public void setRefreshView(ImageButton refreshView) {
		this.refreshView = refreshView;
		show();
	}

	@Override
	public void onBeginLoading() {
		loading++;
		show();
	}

	@Override
	public void onEndLoading() {
		// Extra end calls stop at zero, so the count never goes negative and a later begin still
		// shows the progress bar.
		if (loading > 0) {
			loading--;
		}
		show();
	}

	private void show() {
		boolean isLoading = loading > 0;
		if (refreshView != null) {
			refreshView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		}
		if (progressBar != null) {
			progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		}
	}
}
