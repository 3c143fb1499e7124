/*
 * Read-only payment method of an order and the server's text about the payment status.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 订单的付款方式：type 1 为在线支付
 */
public class OrderPayMeta {
	int type;
	String payStatusMessage;

	public int getType() {
		return type;
	}

	public String getPayStatusMessage() {
		return payStatusMessage;
	}
}
