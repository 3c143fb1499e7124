/*
 * Pull-to-refresh container. A header is inserted as child 0 and hidden by a negative top margin
 * equal to its height, and the content is expected as child 1. onInterceptTouchEvent takes over a
 * downward drag when the content is at its top, and onTouchEvent then moves the header. On release
 * it either starts a refresh and calls the listener or hides the header again. The caller ends a
 * refresh with finishRefresh; until then, new pulls are ignored.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 下拉刷新容器：内容在顶部时向下拉出刷新头，拉够高度松手即刷新，刷新完调用 finishRefresh 收起
 */
public class NLPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	private View header;
	private TextView headerText;
	private View headerProgress;
	private int headerHeight;
	private float lastY;
	private boolean dragging;
	private boolean refreshing;
	private RefreshListener refreshListener;

	public NLPullRefreshView(Context context) {
		super(context);
		init(context);
	}

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.nl_pull_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.refresh_header_text);
		headerProgress = header.findViewById(R.id.refresh_header_progress);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.pull_refresh_header_height);
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
		// A top margin of minus the header height hides the header above the top edge.
		setHeaderOffset(-headerHeight);
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void finishRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh);
		setHeaderOffset(-headerHeight);
	}

	private void setHeaderOffset(int topMargin) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.topMargin = topMargin;
		header.setLayoutParams(lp);
	}

	private int getHeaderOffset() {
		return ((LayoutParams) header.getLayoutParams()).topMargin;
	}

	/**
	 * Only child 1 is checked, and with no content the view counts as at the top.
	 */
	private boolean contentAtTop() {
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		return content == null || content.getScrollY() <= 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes over the gesture only after more than 10 pixels of downward movement while no
			// refresh is running; lastY is reset so that onTouchEvent measures from this point.
			if (!refreshing && ev.getY() - lastY > 10 && contentAtTop()) {
				dragging = true;
				lastY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not intercepted as a pull get the default handling.
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The finger distance is halved, so a 60 pixel move shifts the header by 30.
			float dy = (event.getY() - lastY) / 2;
			lastY = event.getY();
			// The offset stays between minus and plus the header height; with a 100 pixel header
			// starting at -100, a 200 pixel pull reaches 0 and the text switches to release.
			int offset = (int) Math.max(-headerHeight, Math.min(headerHeight, getHeaderOffset() + dy));
			setHeaderOffset(offset);
			headerText.setText(offset >= 0 ? R.string.release_to_refresh : R.string.pull_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// An offset of 0 or more means the header is fully shown, which starts the refresh and
			// pins the header at 0.
			if (getHeaderOffset() >= 0) {
				refreshing = true;
				setHeaderOffset(0);
				headerText.setText(R.string.refreshing);
				headerProgress.setVisibility(View.VISIBLE);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setHeaderOffset(-headerHeight);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
