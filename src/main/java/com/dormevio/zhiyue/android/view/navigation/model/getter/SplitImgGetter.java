/*
 * Bundles the split navigation's default icons for system columns, in the same constructor order
 * as the grid set, so the two sets line up entry by entry.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;

/**
 * 这一种导航的系统栏目默认图标
 */
public class SplitImgGetter {

	public static ItemImgResIds get() {
		return new ItemImgResIds(R.drawable.nav_split_feed, R.drawable.nav_split_mylike,
				R.drawable.nav_split_discuss, R.drawable.nav_split_chatting,
				R.drawable.nav_split_postnew, R.drawable.nav_split_qr,
				R.drawable.nav_split_order, R.drawable.nav_split_shareapp);
	}
}
