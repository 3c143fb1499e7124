/*
 * Holds the layout id for an ordinary cell and a second layout id for a big-image cell.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 菜单格子的布局：普通格子和大图格子
 */
public class ItemResIds {
	final int layout;
	final int spLayout;

	/**
	 * spLayout is left at 0 when only the ordinary layout is given.
	 */
	public ItemResIds(int layout) {
		this(layout, 0);
	}

	public ItemResIds(int layout, int spLayout) {
		this.layout = layout;
		this.spLayout = spLayout;
	}

	public int getLayout() {
		return layout;
	}

	public int getSpLayout() {
		return spLayout;
	}
}
