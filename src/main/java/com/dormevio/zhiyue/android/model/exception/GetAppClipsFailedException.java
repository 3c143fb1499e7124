/*
 * Checked and message-only; AppClipManager.queryAppClips throws it when no clips come back.
 */
package com.dormevio.zhiyue.android.model.exception;

/**
 * 取栏目列表失败
 */
public class GetAppClipsFailedException extends Exception {

	public GetAppClipsFailedException(String message) {
		super(message);
	}
}
