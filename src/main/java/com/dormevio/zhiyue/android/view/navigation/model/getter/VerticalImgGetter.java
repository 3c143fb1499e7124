/*
 * Builds the default system-column icon set for the vertical navigation style, returning a new
 * ItemImgResIds on each call with the eight drawables in that class's constructor order.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;

/**
 * 这一种导航的系统栏目默认图标
 */
public class VerticalImgGetter {

	public static ItemImgResIds get() {
		return new ItemImgResIds(R.drawable.nav_vertical_feed, R.drawable.nav_vertical_mylike,
				R.drawable.nav_vertical_discuss, R.drawable.nav_vertical_chatting,
				R.drawable.nav_vertical_postnew, R.drawable.nav_vertical_qr,
				R.drawable.nav_vertical_order, R.drawable.nav_vertical_shareapp);
	}
}
