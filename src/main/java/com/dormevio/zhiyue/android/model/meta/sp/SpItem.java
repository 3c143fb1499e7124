/*
 * Read-only service point, except for the call count, which can be set.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

/**
 * 服务点
 */
public class SpItem {
	String id;
	String name;
	String address;
	/**
	 * 电话，多个以空格、逗号或分号分隔
	 */
	String tel;
	String lat;
	String lng;
	String memo;
	ImageInfo image;
	ArticleStatBvo stat;
	/**
	 * 被拨打的次数
	 */
	int times;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public String getFirstTel() {
		// Trims the text, splits it on runs of whitespace or of ASCII and full-width commas and
		// semicolons, and keeps the first piece: " 123, 456" gives "123".
		return tel == null ? null : tel.trim().split("[\\s,;，；]+")[0];
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getMemo() {
		return memo;
	}

	public ImageInfo getImage() {
		return image;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
