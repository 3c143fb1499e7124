/*
 * Stores result messages per order id under the manager's lock. Entries can be cleared one order
 * at a time or all at once. Reading does not remove an entry, so getItem keeps returning the same
 * result until clear is called.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付的结果，按订单 id 保存，支付页回到前台时读取
 */
public class OrderWxPayResultManager {

	final Map<String, ActionMessage> results = new HashMap<String, ActionMessage>();

	public synchronized ActionMessage getItem(String orderId) {
		return results.get(orderId);
	}

	public synchronized void setItem(String orderId, ActionMessage result) {
		results.put(orderId, result);
	}

	public synchronized void clear(String orderId) {
		results.remove(orderId);
	}

	public synchronized void clear() {
		results.clear();
	}
}
