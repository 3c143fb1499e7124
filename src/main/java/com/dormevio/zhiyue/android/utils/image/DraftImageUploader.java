/*
 * Implements ImageUploader by handing each path and rotation to ZhiyueModel.uploadImage. Its
 * result and exceptions pass straight through.
 */
package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

/**
 * 草稿里的图片经由 ZhiyueModel 上传到图片服务器
 */
public class DraftImageUploader implements ImageUploader {

	final ZhiyueModel zhiyueModel;

	public DraftImageUploader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	public Object upload(String path, int rotate) throws HttpException, DataParserException {
		return zhiyueModel.uploadImage(path, rotate);
	}
}
