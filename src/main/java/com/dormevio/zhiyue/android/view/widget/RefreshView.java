/*
 * Toggles a refresh button and a progress view so that only one shows; either may be null and is
 * then skipped.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.view.View;

/**
 * 头部的刷新按钮和进度圈：刷新中显示进度圈
 */
public class RefreshView {

	final View button;
	final View progress;

	public RefreshView(View button, View progress) {
		this.button = button;
		this.progress = progress;
		// Starts in the idle state, with the button shown.
		setNotRefreshing();
	}

	public void setOnClickListener(View.OnClickListener listener) {
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}

	public void setRefreshing() {
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
		}
	}

	public void setNotRefreshing() {
		if (button != null) {
			button.setVisibility(View.VISIBLE);
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}
}
