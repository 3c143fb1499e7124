/*
 * Maps a column type to one of the two side-menu row types.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;

/**
 * 侧边菜单的项类型：分隔标题或普通栏目
 */
public class MenuUtil {

	public static final int MENU_ITEM_NORMAL = 0;
	public static final int MENU_ITEM_SPLITTER = 1;

	/**
	 * Only the splitter type yields MENU_ITEM_SPLITTER; every other value, null included, gives a
	 * normal row.
	 */
	public static int getMenuItemTypeByClip(ColumnType type) {
		return type == ColumnType.splitter ? MENU_ITEM_SPLITTER : MENU_ITEM_NORMAL;
	}
}
