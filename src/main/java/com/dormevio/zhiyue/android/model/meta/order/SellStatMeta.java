/*
 * Read-only shop totals: sales as an int, rating as an unparsed string.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 商店的销量和评分
 */
public class SellStatMeta implements Serializable {
	int sells;
	String rate;

	public int getSells() {
		return sells;
	}

	public String getRate() {
		return rate;
	}
}
