// Stand-in for the PLA (Pinterest-like adapter view) library's MultiColumnPullToRefreshListView
// (com.huewu.pla.lib). MultiColumnListView with a refresh header as its first list header (so item
// positions start at 1, as in the library). Pulling down at the top past a threshold and letting go, or
// setRefreshing(), refreshes: the header shows and the OnRefreshListener is called, until onRefreshComplete().
package com.huewu.pla.lib;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows the refresh state as a plain text line in the first list header, which simply appears and
 * disappears, with no arrow, progress spinner or bounce animation as in the library; the
 * last-updated time is recorded by onRefreshComplete() and shown only after
 * setShowLastUpdatedText(true).
 */
public class MultiColumnPullToRefreshListView extends MultiColumnListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_THRESHOLD_DP = 64;

	private final TextView header;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private boolean showLastUpdatedText;
	private String lastUpdated;
	private float downY = -1;

	public MultiColumnPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setVisibility(View.GONE);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setShowLastUpdatedText(boolean show) {
		showLastUpdatedText = show;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		showHeader("正在刷新…");
		setSelection(0);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			lastUpdated = DateFormat.format("MM-dd kk:mm", new Date()).toString();
			header.setVisibility(View.GONE);
		}
	}

	private void showHeader(String text) {
		header.setText(showLastUpdatedText && lastUpdated != null ? text + "\n上次更新：" + lastUpdated : text);
		header.setVisibility(View.VISIBLE);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean pulledFarEnough(float y) {
		return y - downY > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!refreshing) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = atTop() ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && event.getY() > downY) {
					showHeader(pulledFarEnough(event.getY()) ? "松开刷新" : "下拉刷新");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean release = downY >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP
						&& pulledFarEnough(event.getY());
				downY = -1;
				header.setVisibility(View.GONE);
				if (release) {
					setRefreshing();
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
