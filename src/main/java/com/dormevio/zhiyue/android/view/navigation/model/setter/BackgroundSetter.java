/*
 * Sets a menu cell's background from the style's list, choosing the entry from the column id so
 * that each column keeps the same background.
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemBgResIds;

/**
 * 格子背景：在这种导航的几种背景里按栏目取一种；大图样式的格子用图片铺满，除非强制用默认样式
 */
public class BackgroundSetter {

	/**
	 * Returns without change when there is no list, no root view, an empty list, or show type 3
	 * without forceDefaultImg.
	 */
	public static void set(MenuAdapterViewHolder holder, ClipMeta clip, ItemBgResIds bgResIds, boolean forceDefaultImg) {
		if (bgResIds == null || holder.root == null) {
			return;
		}
		int[] backgrounds = bgResIds.getBackgrounds();
		if (backgrounds == null || backgrounds.length == 0) {
			return;
		}
		if (clip.getShowType() == 3 && !forceDefaultImg) {
			return;
		}
		// Masking the sign bit makes the hash non-negative, so the remainder is a valid index; a
		// masked hash of 10 with 4 backgrounds gives index 2, and the same id always gives the
		// same index.
		int index = (clip.getId().hashCode() & 0x7fffffff) % backgrounds.length;
		holder.root.setBackgroundResource(backgrounds[index]);
	}
}
