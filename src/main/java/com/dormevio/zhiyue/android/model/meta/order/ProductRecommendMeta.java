/*
 * Read-only result of recommending a product: a numeric code, a message and a time value.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 推荐商品的结果：code 0 成功，-9 七天内已推荐过，time 为上次推荐时间
 */
public class ProductRecommendMeta {
	int code;
	String message;
	long time;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public long getTime() {
		return time;
	}
}
