// Stand-in for the QQ connect SDK's UiError (com.tencent.tauth): the error a QQ login or share ends with.
package com.tencent.tauth;

public class UiError {

	/**
	 * The QQ SDK's UiError also carries errorCode and errorDetail; this stub has neither.
	 */
	public String errorMessage;
}
