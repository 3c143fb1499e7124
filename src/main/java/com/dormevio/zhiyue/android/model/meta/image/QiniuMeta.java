/*
 * Upload credentials for the Qiniu storage service: the file name to store under, the upload
 * token, and how many seconds it stays valid.
 */
package com.dormevio.zhiyue.android.model.meta.image;

/**
 * 上传图片到七牛的凭证：目标文件名、token 和有效秒数
 */
public class QiniuMeta {
	String targetName;
	String token;
	long expireSeconds;

	public String getTargetName() {
		return targetName;
	}

	public String getToken() {
		return token;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}
}
