/*
 * Order summary attached to a message, with its status stored as an OrderStatus ordinal.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 消息中的订单
 */
public class OrderMessageMeta {

	public enum OrderStatus {
		un_confirm, confirmed
	}

	String id;
	String name;
	/**
	 * OrderStatus 的序号
	 */
	int status;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public OrderStatus getEnumStatus() {
		// Status 0 is un_confirm and 1 is confirmed; any other number gives null.
		if (status >= 0 && status < OrderStatus.values().length) {
			return OrderStatus.values()[status];
		}
		return null;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
