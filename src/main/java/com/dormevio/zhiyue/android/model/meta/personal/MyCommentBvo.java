/*
 * Read-only record of a comment the user wrote, with the title of its article attached; images
 * stay one delimited string and are not split here.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * 我发的评论
 */
public class MyCommentBvo {
	String id;
	String text;
	/**
	 * 0 文字，其它为语音
	 */
	int type;
	long seconds;
	/**
	 * 秒
	 */
	long createTime;
	/**
	 * 图片 id，以 ; 分隔
	 */
	String images;
	String articleTitle;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public long getSeconds() {
		return seconds;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getImages() {
		return images;
	}

	public String getArticleTitle() {
		return articleTitle;
	}
}
