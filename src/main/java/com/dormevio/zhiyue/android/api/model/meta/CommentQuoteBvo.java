/*
 * Holds the quoted comment's author name and text; CommentBvo keeps one in its quote field.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 评论所引用的评论
 */
public class CommentQuoteBvo {

	String name;
	String message;

	public CommentQuoteBvo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
