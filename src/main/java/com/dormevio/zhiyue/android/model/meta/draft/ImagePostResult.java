/*
 * Pairs the server reply for one image upload with the number of bytes sent; both are fixed at
 * construction.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * 上传一张图片的结果：成功时 message 为图片 id；size 为上传的字节数
 */
public class ImagePostResult {
	ActionMessage actionMessage;
	long size;

	public ImagePostResult(ActionMessage actionMessage, long size) {
		this.actionMessage = actionMessage;
		this.size = size;
	}

	public ActionMessage getActionMessage() {
		return actionMessage;
	}
}
