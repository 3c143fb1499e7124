/*
 * Maps a numeric comment type code to TEXT or VOICE; any code that matches neither falls back to
 * TEXT.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

/**
 * 评论的类型：文字或语音
 */
public enum CommentBvoType {
	TEXT(0), VOICE(1);

	final int code;

	CommentBvoType(int code) {
		this.code = code;
	}

	public static CommentBvoType getByCode(int code) {
		for (CommentBvoType type : values()) {
			if (type.code == code)
				return type;
		}
		return TEXT;
	}
}
