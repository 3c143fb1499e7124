package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Upload states a Draft holds, set through its constructor or setUploadStat.
 */
public enum UploadStat {
	UN_PROCESS, UPLOADING, UPLOAD_SUCCESS, UPLOAD_FAILED;
}
