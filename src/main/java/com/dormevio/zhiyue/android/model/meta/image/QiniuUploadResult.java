/*
 * Reply from a Qiniu upload, holding only the key under which the file was stored.
 */
package com.dormevio.zhiyue.android.model.meta.image;

/**
 * 七牛上传的结果，key 为保存的文件名
 */
public class QiniuUploadResult {
	String key;

	public String getKey() {
		return key;
	}
}
