/*
 * Read-only bank id and name, listed as a choice for withdrawals.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 可提现的银行
 */
public class BankInfoMeta {
	String id;
	String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
