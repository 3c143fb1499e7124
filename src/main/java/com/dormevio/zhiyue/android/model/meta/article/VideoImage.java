/*
 * Width, height and url are set only by the constructor and have no getters.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * 视频封面图片及其显示宽高
 */
public class VideoImage {
	int width;
	int height;
	String url;

	public VideoImage(int width, int height, String url) {
		this.width = width;
		this.height = height;
		this.url = url;
	}
}
