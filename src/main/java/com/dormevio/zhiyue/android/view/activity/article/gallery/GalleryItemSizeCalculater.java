/*
 * Computes the gallery cell size as the screen width split into COLUMNS. Integer division drops
 * the remainder, so both 1080 px and 1081 px give 360.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * 图集宫格的方格大小：三列，按屏宽算
 */
class GalleryItemSizeCalculater {

	static final int COLUMNS = 3;

	static ItemSize calculate(Activity activity) {
		int width = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;
		return new ItemSize(width / COLUMNS);
	}
}
