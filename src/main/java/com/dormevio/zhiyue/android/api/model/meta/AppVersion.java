/*
 * Bean for the latest client release: version, minimum version, download url and change notes, all
 * kept as plain strings and not parsed here.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 客户端最新版本
 */
public class AppVersion {

	String version;
	String minVer;
	String url;
	String changes;

	public AppVersion() {
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMinVer() {
		return minVer;
	}

	public void setMinVer(String minVer) {
		this.minVer = minVer;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getChanges() {
		return changes;
	}

	public void setChanges(String changes) {
		this.changes = changes;
	}
}
