/*
 * Bean for a cover: clip id, title and picture; clipId is a long here, while ClipInfo keeps its
 * clipId as a string.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class CoverBvo {

	long clipId;
	String title;
	String pic;

	public CoverBvo() {
	}

	public long getClipId() {
		return clipId;
	}

	public void setClipId(long clipId) {
		this.clipId = clipId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
