// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app).
// Payment stand-in: there is no Alipay here, so pay() answers unpaid, as Alipay does when the payer
// backs out: resultStatus 6001 (cancelled), in Alipay's result format, which utils.alipay.PayResult reads:
//   resultStatus={6001};memo={操作已经取消。};result={}
// Only a test may set another answer, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	static final String UNPAID = "resultStatus={6001};memo={操作已经取消。};result={}";

	private static volatile String result = UNPAID;

	public PayTask(Activity activity) {
	}

	/** Answers the payment's result (the app calls it off the main thread, as the real call blocks). */
	public String pay(String orderInfo) {
		return result;
	}

	/**
	 * For tests only: the answer every later pay() gives, e.g. "resultStatus={9000};memo={};result={...}";
	 * null brings back the unpaid answer.
	 */
	public static void setResultForTest(String answer) {
		result = answer == null ? UNPAID : answer;
	}
}
