/*
 * An immutable square size: the one constructor value sets both width and height.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

/**
 * 图片格子的宽高，正方形
 */
public class ImgSize {

	private final int width;

	private final int height;

	public ImgSize(int size) {
		this.width = size;
		this.height = size;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
