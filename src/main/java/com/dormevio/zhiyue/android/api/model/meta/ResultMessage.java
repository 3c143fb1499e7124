/*
 * Plain bean for a result code and a message; LoggerProvider treats a result of 0 as success.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ResultMessage {

	int result;
	String message;

	public ResultMessage() {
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
}
