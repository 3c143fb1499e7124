/*
 * Chooses an item layout: showType 3 takes the special layout when one is set, and every other
 * case takes the regular layout.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;

/**
 * 选格子布局：大图样式（showType 3）用大图布局，其余用普通布局
 */
public class ResIdGetter {

	public static int get(ColumnType dataType, int showType, ItemResIds resIds) {
		// A zero id means no special layout is set, so the regular one is used.
		if (showType == 3 && resIds.getSpLayout() != 0) {
			return resIds.getSpLayout();
		}
		return resIds.getLayout();
	}
}
