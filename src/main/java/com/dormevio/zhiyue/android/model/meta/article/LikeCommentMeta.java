/*
 * Carries the code and message of a like request, with getters only.
 */
package com.dormevio.zhiyue.android.model.meta.article;

/**
 * 评论点赞的结果，code 为 0 表示成功
 */
public class LikeCommentMeta {
	int code;
	String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
