/*
 * Plain bean for the outcome of a server action, holding an int result, a message and a string
 * code; VoActionResultWithToken and VoSendSmsResult extend it.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoActionResult {

	int result;
	String message;
	String code;

	public VoActionResult() {
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
