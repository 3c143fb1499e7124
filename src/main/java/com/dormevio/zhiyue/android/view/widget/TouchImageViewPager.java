/*
 * ViewPager whose paging can be switched off, for example while an image is zoomed.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图用的翻页控件：图片放大时可关掉翻页，让手势留给图片
 */
public class TouchImageViewPager extends ViewPager {

	boolean pagingEnabled = true;

	public TouchImageViewPager(Context context) {
		super(context);
	}

	public TouchImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean pagingEnabled) {
		this.pagingEnabled = pagingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With paging off, both methods return false without calling the superclass, so the pager
		// neither intercepts nor consumes touches and they reach the child image.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
