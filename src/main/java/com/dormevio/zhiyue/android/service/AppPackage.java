/*
 * Holds an app's id and name as a mutable bean, with a no-argument constructor and setters for
 * filling it field by field.
 */
package com.dormevio.zhiyue.android.service;

/**
 * 应用包信息：应用 id 和名称，通知栏用名称作标题
 */
public class AppPackage {

	String appId;
	String appName;

	public AppPackage() {
	}

	public AppPackage(String appId, String appName) {
		this.appId = appId;
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
