/*
 * Checked exception holding only a message, for unusable network.
 */
package com.dormevio.zhiyue.android.api.io.exception;

/**
 * 网络不可用
 */
public class NetworkUnusableException extends Exception {

	public NetworkUnusableException(String message) {
		super(message);
	}
}
