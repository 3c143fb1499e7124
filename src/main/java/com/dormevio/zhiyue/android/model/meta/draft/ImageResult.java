/*
 * Summary for a draft row: the first image's path or id, whether it is a local file, and how many
 * images the draft holds.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 草稿列表中显示的首图及图片数
 */
public class ImageResult {
	String image;
	boolean local;
	int count;

	public ImageResult(String image, boolean local, int count) {
		this.image = image;
		this.local = local;
		this.count = count;
	}

	public String getImage() {
		return image;
	}

	public boolean isLocal() {
		return local;
	}

	public int getCount() {
		return count;
	}
}
