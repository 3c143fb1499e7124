/*
 * Grid that measures itself at its full content height, so a scrolling parent does the scrolling.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在滚动容器里的宫格：展开全部行，不自己滚动
 */
public class GridViewForEmbed extends GridView {

	public GridViewForEmbed(Context context) {
		super(context);
	}

	public GridViewForEmbed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps its mode in the top two bits, so the size is shifted right by 2 to
		// fit; AT_MOST with this huge bound makes the grid report the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
