/*
 * Read-only review of one product by a buyer: text, an int rating, images, creation time, creator
 * and a status string. None of these values is checked or converted here, so callers must handle
 * nulls and ranges themselves.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 买家对商品的评价
 */
public class ProductReviewMeta implements Serializable {
	String reviewId;
	String productId;
	String review;
	int rating;
	List<ImageInfo> images;
	long createTime;
	UserInfo creator;
	String status;

	public String getReviewId() {
		return reviewId;
	}

	public String getProductId() {
		return productId;
	}

	public String getReview() {
		return review;
	}

	public int getRating() {
		return rating;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public long getCreateTime() {
		return createTime;
	}

	public UserInfo getCreator() {
		return creator;
	}

	public String getStatus() {
		return status;
	}
}
