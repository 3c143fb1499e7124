/*
 * Holds only the int code; a new object reads 0, the success value, until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 赞/踩/撤销的结果，code 为 0 表示成功
 */
public class LikeResult {

	int code;

	public LikeResult() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}
}
