/*
 * Checked exception holding only a message, for failed json writing.
 */
package com.dormevio.zhiyue.android.api.io.exception;

/**
 * 对象无法写成 json
 */
public class JsonFormaterException extends Exception {

	public JsonFormaterException(String message) {
		super(message);
	}
}
