/*
 * Sizes split menu items. Width divides the screen into COLUMN_NUM columns; height fits rowCount
 * rows into the frame below the banner and is capped at the width.
 */
package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * 三列分格菜单的格子：宽由屏宽定，高在一页 rowCount 行放得下的前提下不超过宽
 */
public class SplitItemCalculater {

	/**
	 * Also read by RegionSplitItemCalculater, so both split layouts use the same column count.
	 */
	public static final int COLUMN_NUM = 3;

	public static ItemSize calculate(Context context, int rowCount) {
		SystemManagers systemManager = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager();
		Resources res = context.getResources();
		int width = (systemManager.getDisplayMetrics().widthPixels
				- res.getDimensionPixelSize(R.dimen.nav_split_padding_x) * 2
				- res.getDimensionPixelSize(R.dimen.nav_split_spacing_x) * (COLUMN_NUM - 1)) / COLUMN_NUM;
		int height = (systemManager.getUserFrameHeight() - res.getDimensionPixelSize(R.dimen.banner_height)
				- res.getDimensionPixelSize(R.dimen.nav_split_padding_y)
				- res.getDimensionPixelSize(R.dimen.nav_split_spacing_y) * (rowCount - 1)) / rowCount;
		// Width 320 with a row height of 400 gives 320 by 320, and a row height of 250 gives 320
		// by 250. Unlike the other calculators, the height here is not floored at 0.
		return new ItemSize(width, Math.min(width, height));
	}
}
