/*
 * Bean of three strings for a host: the host, a verify value and the expected result; this class
 * only holds them and runs no check.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 可用的 host：取 verify 的内容与 result 相同时才可用
 */
public class HostItem {

	String host;
	String verify;
	String result;

	public HostItem() {
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
