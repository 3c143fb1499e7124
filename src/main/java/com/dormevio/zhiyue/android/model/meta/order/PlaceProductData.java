/*
 * Immutable pair of amount and type for one product when an order is placed; both stay strings,
 * with no checks.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 下单时一种商品的数量和类型
 */
public class PlaceProductData {
	String amount;
	String type;

	public PlaceProductData(String amount, String type) {
		this.amount = amount;
		this.type = type;
	}

	public String getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}
}
