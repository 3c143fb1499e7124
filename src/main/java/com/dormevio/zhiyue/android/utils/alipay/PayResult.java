/*
 * Splits the raw payment result on semicolons and keeps the braced values of resultStatus and
 * result, ignoring other fields; both stay null when the input is empty.
 */
package com.dormevio.zhiyue.android.utils.alipay;

import android.text.TextUtils;

/**
 * 支付宝 PayTask.pay() 返回的结果串，如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;

		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		// For "resultStatus={9000}" the prefix length is 14 and the last brace is at 18, giving
		// "9000"; a missing closing brace gives "".
		return end < prefix.length() ? "" : content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
