/*
 * Holds one string for an Android ad slot, with getter and setter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 文章上的广告位：android 为百度广告的代码位
 */
public class Ad {

	String android;

	public Ad() {
	}

	public String getAndroid() {
		return android;
	}

	public void setAndroid(String android) {
		this.android = android;
	}
}
