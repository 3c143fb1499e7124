/*
 * Holds four string settings for a takeaway delivery mode. They are set one by one through setters
 * or all at once by the four-argument constructor, and are kept as strings, so any numeric
 * meaning, as for minAmount, is left to callers.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 外卖配送模式
 */
public class OrderDeliveryMeta {
	private String self;

	private String address;

	private String toHome;

	private String minAmount;

	public OrderDeliveryMeta() {

	}

	/**
	 * Stores each argument unchecked, so a null is kept as given.
	 */
	public OrderDeliveryMeta(String self, String address, String toHome,
			String minAmount) {
		this.self = self;
		this.address = address;
		this.toHome = toHome;
		this.minAmount = minAmount;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getToHome() {
		return toHome;
	}

	public void setToHome(String toHome) {
		this.toHome = toHome;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}

}
