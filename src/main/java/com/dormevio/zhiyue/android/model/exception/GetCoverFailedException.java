/*
 * Checked exception built from a message alone, without a cause.
 */
package com.dormevio.zhiyue.android.model.exception;

/**
 * 取封面失败
 */
public class GetCoverFailedException extends Exception {

	public GetCoverFailedException(String message) {
		super(message);
	}
}
