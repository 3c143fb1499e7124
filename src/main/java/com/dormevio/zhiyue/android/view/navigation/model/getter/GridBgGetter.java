/*
 * Returns the grid navigation's four item background drawables, in the order the ItemBgResIds
 * constructor takes them.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemBgResIds;

/**
 * 这一种导航的格子背景
 */
public class GridBgGetter {

	public static ItemBgResIds get() {
		return new ItemBgResIds(R.drawable.nav_grid_bg_0, R.drawable.nav_grid_bg_1,
				R.drawable.nav_grid_bg_2, R.drawable.nav_grid_bg_3);
	}
}
