/*
 * Holds a related article's issue id, title and image, with getters only.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

/**
 * 专题中的相关文章
 */
public class ArticleRelated {
	String issueId;
	String title;
	ImageInfo image;

	public String getIssueId() {
		return issueId;
	}

	public String getTitle() {
		return title;
	}

	public ImageInfo getImage() {
		return image;
	}
}
