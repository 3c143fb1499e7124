/*
 * Read-only holder of a product's statistics; the counts are ints, while the rating stays an
 * unparsed string.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 商品的统计：销量、成交数、评分、留言数和评价数
 */
public class OrderProductStateMeta implements Serializable {
	int total;
	int finishTotal;
	String rate;
	int comments;
	int reviews;

	public int getTotal() {
		return total;
	}

	public int getFinishTotal() {
		return finishTotal;
	}

	public String getRate() {
		return rate;
	}

	public int getComments() {
		return comments;
	}

	public int getReviews() {
		return reviews;
	}
}
