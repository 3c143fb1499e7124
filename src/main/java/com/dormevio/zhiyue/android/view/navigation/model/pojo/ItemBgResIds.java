/*
 * Wraps the background drawables that menu cells rotate through; BackgroundSetter picks one per
 * column and does nothing when the array is null or empty.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 菜单格子轮流使用的背景
 */
public class ItemBgResIds {
	final int[] backgrounds;

	public ItemBgResIds(int... backgrounds) {
		this.backgrounds = backgrounds;
	}

	public int[] getBackgrounds() {
		return backgrounds;
	}
}
