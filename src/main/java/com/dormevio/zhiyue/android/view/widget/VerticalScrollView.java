/*
 * Passes each scroll-position change of an ordinary ScrollView to at most one listener, with the
 * view itself and the new and previous offsets. The base ScrollView still does all the scrolling.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的 ScrollView
 */
public class VerticalScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(VerticalScrollView verticalScrollView, int l, int t, int oldl, int oldt);
	}

	OnScrollListener onScrollListener;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// There is no listener by default, and setting null stops the relay.
		if (onScrollListener != null)
			onScrollListener.onScroll(this, l, t, oldl, oldt);
	}
}
