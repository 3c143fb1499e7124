// Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh.library):
// a small working replacement built on LinearLayout. A header line sits above the refreshable view;
// pulling down while that view is at its top, past a threshold, and letting go refreshes, as does
// setRefreshing(). Refreshing calls the OnRefreshListener and shows the header until onRefreshComplete().
// No animation: the header simply shows and hides.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		/** no pull; setRefreshing() still refreshes */
		DISABLED,
		/** pull down from the top */
		PULL_FROM_START,
		/** refreshes only through setRefreshing() */
		MANUAL_REFRESH_ONLY
	}

	/** The one header style here. */
	public static enum AnimationStyle {
		ROTATE
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final int PULL_THRESHOLD_DP = 64;

	private T refreshableView;
	private TextView header;
	private Mode mode;
	private boolean refreshing;
	private OnRefreshListener<T> onRefreshListener;
	private CharSequence lastUpdatedLabel;
	private final int touchSlop;
	private float downY = -1;

	public PullToRefreshBase(Context context) {
		this(context, (AttributeSet) null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context, attrs, Mode.PULL_FROM_START);
	}

	public PullToRefreshBase(Context context, Mode mode) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context, null, mode);
	}

	public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
		this(context, mode);
	}

	private void init(Context context, AttributeSet attrs, Mode mode) {
		this.mode = mode;
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setVisibility(GONE);
		super.addView(header, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** @return true when the refreshable view is scrolled to its very top, so a pull may start */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Shows the header and calls the refresh listener: at once when doScroll is false, otherwise from the
	 * message queue (where the library first scrolls the header into view).
	 */
	public final void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		showHeader("正在刷新…");
		if (doScroll) {
			post(new Runnable() {
				@Override
				public void run() {
					if (refreshing) {
						callRefreshListener();
					}
				}
			});
		} else {
			callRefreshListener();
		}
	}

	public final void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			header.setVisibility(GONE);
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				lastUpdatedLabel = label;
			}
		};
	}

	private void callRefreshListener() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	private void showHeader(String text) {
		header.setText(lastUpdatedLabel == null ? text : text + "\n" + lastUpdatedLabel);
		header.setVisibility(VISIBLE);
	}

	private boolean pullable() {
		return mode == Mode.PULL_FROM_START && !refreshing;
	}

	private boolean pulledFarEnough(float y) {
		return y - downY > PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!pullable()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isReadyForPull() ? event.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			return downY >= 0 && event.getY() - downY > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pullable()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = isReadyForPull() ? event.getY() : -1;
			return downY >= 0;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0) {
				showHeader(pulledFarEnough(event.getY()) ? "松开刷新" : "下拉刷新");
			}
			return downY >= 0;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = downY >= 0 && event.getActionMasked() == MotionEvent.ACTION_UP
					&& pulledFarEnough(event.getY());
			downY = -1;
			header.setVisibility(GONE);
			if (release) {
				setRefreshing(true);
			}
			return true;
		default:
			return false;
		}
	}
}
