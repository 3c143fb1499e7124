/*
 * Serializable, read-only record of a product recommendation: the words, and the recommender's
 * name, avatar and region name.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 商品的推荐人和推荐理由
 */
public class ProductRecommendInfoMeta implements Serializable {
	String words;
	String avatar;
	String name;
	String regionName;

	public String getWords() {
		return words;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getRegionName() {
		return regionName;
	}
}
