/*
 * Checked exception that carries only a message string, with no cause.
 */
package com.dormevio.zhiyue.android.model.exception;

/**
 * 取栏目内容失败
 */
public class GetClipFailedException extends Exception {

	public GetClipFailedException(String message) {
		super(message);
	}
}
