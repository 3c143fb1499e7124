/*
 * Read-only result of deleting a shop. Every field is a string, including result and amount, so
 * result has to be compared as text, for example against "1".
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 删除商店的结果：result 为 1 时账户还有余额，返回收款账户
 */
public class OrderRemoveMeta {
	String result;
	String message;
	String accountNo;
	String name;
	String amount;
	String bankName;

	public String getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}

	public String getBankName() {
		return bankName;
	}
}
