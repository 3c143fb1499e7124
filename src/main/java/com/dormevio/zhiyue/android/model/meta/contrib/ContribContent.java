/*
 * Bundle of a post's images, summary text and title, set in the constructor and exposed only
 * through getters.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * 帖子内容：图片、文字和标题
 */
public class ContribContent {
	List<ImageInfo> imageInfos;
	String summary;
	String title;

	public ContribContent(List<ImageInfo> imageInfos, String summary, String title) {
		this.imageInfos = imageInfos;
		this.summary = summary;
		this.title = title;
	}

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 第一张图片
	 */
	public String getImageId() {
		// Null when there is no image list or it is empty; otherwise the id of the image at index
		// 0.
		return imageInfos == null || imageInfos.size() == 0 ? null : imageInfos.get(0).getImageId();
	}
}
