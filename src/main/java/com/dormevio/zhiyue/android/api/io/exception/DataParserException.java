/*
 * Checked exception holding only a message, for unparsable data.
 */
package com.dormevio.zhiyue.android.api.io.exception;

/**
 * 服务器返回的数据无法解析
 */
public class DataParserException extends Exception {

	public DataParserException(String message) {
		super(message);
	}
}
