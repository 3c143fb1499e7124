/*
 * Read-only record of one withdrawal; the amount stays a string, and the status is an int code.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 一次提现：status 0 处理中
 */
public class OrderWithdrawMeta {
	String accountNo;
	String amount;
	int status;

	public String getAccountNo() {
		return accountNo;
	}

	public String getAmount() {
		return amount;
	}

	public int getStatus() {
		return status;
	}
}
