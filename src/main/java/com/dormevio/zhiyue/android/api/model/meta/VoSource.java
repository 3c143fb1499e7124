/*
 * Bean carrying only a name string, with its getter and setter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoSource {

	String name;

	public VoSource() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
