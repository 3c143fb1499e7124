/*
 * Holds an ad's image id and url, with getters only.
 */
package com.dormevio.zhiyue.android.model.meta.ad;

/**
 * 一条广告：图片和点击后打开的地址
 */
public class AdItemMeta {
	String imageId;
	String url;

	public String getImageId() {
		return imageId;
	}

	public String getUrl() {
		return url;
	}
}
