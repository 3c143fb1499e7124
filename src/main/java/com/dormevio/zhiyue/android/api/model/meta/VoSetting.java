/*
 * Bean with one string setting, dmURL, that is read and written directly.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoSetting {

	String dmURL;

	public VoSetting() {
	}

	public String getDmURL() {
		return dmURL;
	}

	public void setDmURL(String dmURL) {
		this.dmURL = dmURL;
	}
}
