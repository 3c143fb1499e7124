/*
 * Read-only group-buy data: start and close times as longs, minimum and sold quantities kept as
 * strings, and the notice text.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 团购：起止时间、成团数量、已售数量和须知
 */
public class OrderGroupMeta {
	long startTime;
	long closeTime;
	String minAmount;
	String sellAmount;
	String notice;

	public long getStartTime() {
		return startTime;
	}

	public long getCloseTime() {
		return closeTime;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public String getSellAmount() {
		return sellAmount;
	}

	public String getNotice() {
		return notice;
	}
}
