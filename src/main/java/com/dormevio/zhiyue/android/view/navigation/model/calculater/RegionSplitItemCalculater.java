/*
 * Sizes square items for a split menu that gets only a fraction of the height below the banner.
 * Width divides the screen across the split columns, height divides that fraction across rowCount
 * rows, and the smaller of the two is used.
 */
package com.dormevio.zhiyue.android.view.navigation.model.calculater;

import android.content.Context;
import android.content.res.Resources;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * 头条下方的分格菜单：只占屏幕高度的 screenRatio，rowCount 行三列方格
 */
public class RegionSplitItemCalculater {

	public static ItemSize calculate(Context context, int rowCount, float screenRatio) {
		SystemManagers systemManager = ((ZhiyueApplication) context.getApplicationContext()).getSystemManager();
		Resources res = context.getResources();
		int columns = SplitItemCalculater.COLUMN_NUM;
		int width = (systemManager.getDisplayMetrics().widthPixels
				- res.getDimensionPixelSize(R.dimen.nav_split_padding_x) * 2
				- res.getDimensionPixelSize(R.dimen.nav_split_spacing_x) * (columns - 1)) / columns;
		// The fraction applies to the height below the banner: 1000 px with ratio 0.4 leaves 400
		// px for the rows.
		int available = (int) ((systemManager.getUserFrameHeight() - res.getDimensionPixelSize(R.dimen.banner_height))
				* screenRatio);
		int height = (available - res.getDimensionPixelSize(R.dimen.nav_split_padding_y)
				- res.getDimensionPixelSize(R.dimen.nav_split_spacing_y) * (rowCount - 1)) / rowCount;
		// The side is the smaller of width and height, never below 0; rowCount must be positive.
		return new ItemSize(Math.max(Math.min(width, height), 0));
	}
}
