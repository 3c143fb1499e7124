package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * 上传一张本地图片
 */
public interface ImageUploader {

	/**
	 * @return 上传的结果；ActionMessage 的 message 是图片 id
	 */
	Object upload(String path, int rotate) throws HttpException, DataParserException, NetworkUnusableException,
			IOException;
}
