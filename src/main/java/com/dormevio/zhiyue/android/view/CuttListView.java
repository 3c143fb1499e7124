/*
 * For one chosen child, this ListView declines to intercept touches that land inside it, so that
 * child's own gestures reach it. All other touches follow normal list interception.
 */
package com.dormevio.zhiyue.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 列表里有一项要自己处理滑动（如横向滚动的页脚）时，落在这一项上的触摸不被列表拦截
 */
public class CuttListView extends ListView {

	View ignoreView;

	public CuttListView(Context context) {
		super(context);
	}

	public CuttListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIgnoreView(View ignoreView) {
		this.ignoreView = ignoreView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Applies only while the view is a direct child of this list. Once it is detached or
		// moved, interception is normal.
		if (ignoreView != null && ignoreView.getParent() == this) {
			Rect rect = new Rect();
			// getHitRect gives the child's bounds in this list's coordinates, the same space as
			// ev.getX and ev.getY.
			ignoreView.getHitRect(rect);
			if (rect.contains((int) ev.getX(), (int) ev.getY())) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
