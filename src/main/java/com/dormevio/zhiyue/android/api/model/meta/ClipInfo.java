/*
 * Clip bean with id, name and a long updateTime; the id is a string here, while CoverBvo keeps
 * clipId as a long.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ClipInfo {

	String clipId;
	String name;
	long updateTime;

	public ClipInfo() {
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
