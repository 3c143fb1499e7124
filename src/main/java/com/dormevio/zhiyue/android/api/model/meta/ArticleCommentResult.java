/*
 * Bean for a comment posting reply: a numeric code, a message text and the new comment.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 发表评论的结果，comment 为新发的评论
 */
public class ArticleCommentResult {

	/**
	 * An int, so it reads 0 until set.
	 */
	int code;
	String message;
	CommentBvo comment;

	public ArticleCommentResult() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public CommentBvo getComment() {
		return comment;
	}

	public void setComment(CommentBvo comment) {
		this.comment = comment;
	}
}
