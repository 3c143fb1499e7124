// Stand-in for the QQ connect SDK's NetworkUnavailableException (com.tencent.open): the QQ open API can't be reached.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
