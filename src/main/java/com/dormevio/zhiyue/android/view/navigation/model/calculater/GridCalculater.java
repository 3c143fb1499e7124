/*
 * Computes a square grid item size from the screen width. If the configured rows do not fit in the
 * usable height, taken to be the frame minus the banner, vertical padding and spacing, the size is
 * reduced until they do.
 */
package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.navigation.controller.GridMenuPaperView;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * 宫格菜单的方格大小：两列三行，按屏宽算，屏幕放不下三行时再缩小
 */
public class GridCalculater {

	public static ItemSize calculate(Context context) {
		return calculate(context, 0);
	}

	/**
	 * @param offset 从格子边长中扣除的距离（给角标留出位置）
	 */
	public static ItemSize calculate(Context context, int offset) {
		SystemManagers systemManager = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager();
		Resources res = context.getResources();
		int screenWidth = systemManager.getDisplayMetrics().widthPixels;
		int screenHeight = systemManager.getUserFrameHeight();
		int columns = GridMenuPaperView.COLUMN_NUM;
		int rows = GridMenuPaperView.ROW_NUM;

		// Width share per column after padding on both sides and spacing between columns.
		float fromWidth = (screenWidth - res.getDimensionPixelSize(R.dimen.nav_grid_padding_x) * 2
				- res.getDimensionPixelSize(R.dimen.nav_grid_spacing_x) * (columns - 1)) / (1.0f * columns);
		// Height left over once rows of that width are stacked; a negative value means the rows
		// overflow.
		float delta = screenHeight - res.getDimensionPixelSize(R.dimen.nav_grid_spacing_y) * (rows - 1)
				- res.getDimensionPixelSize(R.dimen.nav_grid_padding_y)
				- res.getDimensionPixelSize(R.dimen.banner_height) - fromWidth * rows;
		// The overflow is spread over the rows and rounded up: fromWidth 300 with delta -50 over 3
		// rows gives 300 - 17 = 283.
		int size = delta >= 0 ? (int) fromWidth : (int) (fromWidth - Math.ceil(-delta / rows));
		// The offset is taken off after fitting, and the result never drops below 0.
		return new ItemSize(Math.max(size - offset, 0));
	}
}
