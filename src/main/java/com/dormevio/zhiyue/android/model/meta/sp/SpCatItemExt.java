/*
 * Adds an int type to a category item, built either from explicit fields or from a clip.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/*
 * 类目树里由应用栏目生成的类目（type 1：商店栏目），点击后打开该栏目
 */
public class SpCatItemExt extends SpCatItem {

	int type;

	public SpCatItemExt(int type, String id, String name, String parent, String lbs, String update) {
		super(id, name, parent, lbs, update);
		this.type = type;
	}

	public SpCatItemExt(int type, ClipMeta clip) {
		// Built from a clip, the item gets parent "shop", lbs "1" or "0" from isLbs, and a null
		// update value.
		this(type, clip.getId(), clip.getName(), "shop", clip.isLbs() ? "1" : "0", null);
	}

	public int getType() {
		return type;
	}
}
