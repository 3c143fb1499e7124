/*
 * Mutable width and height pair for a cell or image; the no-argument constructor leaves both at 0,
 * and the single-argument one makes a square, so new ItemSize(80) is 80 by 80.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 菜单格子或图片的宽高
 */
public class ItemSize {
	int width;
	int height;

	public ItemSize() {
	}

	public ItemSize(int size) {
		this(size, size);
	}

	public ItemSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
