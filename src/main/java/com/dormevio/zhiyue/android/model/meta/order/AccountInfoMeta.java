/*
 * Read-only merchant payout account: reply code and message, bound bank card details, the pending
 * amount and the total already withdrawn. Amounts are float values as received.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 商家的收款账户：绑定的银行卡、待提现金额和已提现总额
 */
public class AccountInfoMeta {
	String code;
	String message;
	String account;
	String name;
	String bankName;
	float amount;
	float withdrawTotal;
	/**
	 * 1 有提现申请在处理中
	 */
	int status;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getAccount() {
		return account;
	}

	public String getName() {
		return name;
	}

	public String getBankName() {
		return bankName;
	}

	public float getAmount() {
		return amount;
	}

	public float getWithdrawTotal() {
		return withdrawTotal;
	}

	public int getStatus() {
		return status;
	}
}
