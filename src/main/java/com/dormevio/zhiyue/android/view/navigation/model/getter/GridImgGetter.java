/*
 * Bundles the grid navigation's default icons for system columns, in the constructor order of
 * ItemImgResIds; SplitImgGetter passes its icons in the same order.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;

/**
 * 这一种导航的系统栏目默认图标
 */
public class GridImgGetter {

	public static ItemImgResIds get() {
		return new ItemImgResIds(R.drawable.nav_grid_feed, R.drawable.nav_grid_mylike,
				R.drawable.nav_grid_discuss, R.drawable.nav_grid_chatting,
				R.drawable.nav_grid_postnew, R.drawable.nav_grid_qr,
				R.drawable.nav_grid_order, R.drawable.nav_grid_shareapp);
	}
}
