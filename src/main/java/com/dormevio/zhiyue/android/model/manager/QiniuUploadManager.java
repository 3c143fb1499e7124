/*
 * Uploads a local image to Qiniu storage using a target name and token fetched from ZhiyueApi,
 * then optionally asks the server to rotate it. The fetched meta is cached until shortly before it
 * expires. Each generated name takes the next value of the running counter pos.
 */
package com.dormevio.zhiyue.android.model.manager;

import android.graphics.BitmapFactory;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.image.QiniuMeta;
import com.dormevio.zhiyue.android.model.meta.image.QiniuUploadResult;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;

import org.apache.http.HttpException;

public class QiniuUploadManager {

	QiniuMeta meta;
	ZhiyueApi api;
	/**
	 * Time in epoch milliseconds after which meta is fetched again; the initial 0 forces a fetch
	 * on the first upload.
	 */
	long expireTime;
	/**
	 * Counter appended to generated names; each upload takes one value, or two when the image is
	 * rotated.
	 */
	long pos;
	private static final String TAG = "Qiniu";

	public QiniuUploadManager(ZhiyueApi api) {
		this.api = api;
		expireTime = 0;
		pos = 1000;
	}

	/**
	 * Reads only the image bounds to get its dimensions; a file that cannot be decoded fails with
	 * DataParserException. The resulting name is wrapped with code 0.
	 */
	public ActionMessage upload(String path, int rotate) throws HttpException, DataParserException {
		// get image width and height
		BitmapFactory.Options options = ImageResizer.decodeBitmapSizeFromFile(path);
		if (options == null) {
			throw new DataParserException("");
		}
		return new ActionMessage(0, upload(path, options.outWidth, options.outHeight, rotate));
	}

	public String upload(String path, int width, int height, int rotate) throws HttpException, DataParserException {
		// get qiniu information dynamically
		updateQiniuInfo();
		if (meta == null || path == null) {
			throw new DataParserException("");
		}
		Log.d(TAG, "get meta");
		// The name layout is target.width.height.type.counter; for example target "t", an 800x600
		// jpg and pos 1000 give "t.800.600.0.1000".
		String targetName = meta.getTargetName() + "." + width + "." + height
				+ "." + genImageType(path) + "." + (pos++);
		// upload it
		QiniuUploadResult qiniuUploadResult = api.uploadQiniuImage(path, targetName,
				meta.getToken());
		if ((qiniuUploadResult == null)
				|| StringUtils.isBlank(qiniuUploadResult.getKey())) {
			throw new HttpException("");
		}
		Log.d(TAG, "upload to qiniu");

		// rotate if possible
		if (rotate > 0) {
			if (rotate == 90 || rotate == 270) {
				int tmp = height;
				height = width;
				width = tmp;
			}
			String newName = meta.getTargetName() + "." + width + "." + height
					+ "." + genImageType(path) + "." + (pos++);
			try {
				ActionMessage mActionMessage = api.uploadRotate(targetName,
						"" + rotate, newName);
				Log.d(TAG, "rotated");
				if (mActionMessage != null && mActionMessage.getCode() == 0) {
					targetName = newName;
				}
			} catch (Exception e) {
			}
		}
		return targetName;
	}

	/**
	 * Maps the extension to a type code: .jpg gives 0, .png 1, .gif 2, and anything else 0.
	 * Matching is case-sensitive.
	 */
	private int genImageType(String path) {
		if (path.endsWith(".jpg")) {
			return 0;
		} else if (path.endsWith(".png")) {
			return 1;
		} else if (path.endsWith(".gif")) {
			return 2;
		}
		return 0;
	}

	private void updateQiniuInfo() throws HttpException, DataParserException {
		long now = System.currentTimeMillis();
		if (now >= expireTime) {
			meta = null;
			meta = getQiniuInfo();
			if (meta != null) {
				// The expiry is set 300 seconds early, so a meta valid for 3600 seconds is
				// refreshed after 3300 seconds. pos is then wrapped below 10000.
				expireTime = now + (meta.getExpireSeconds() - 300L) * 1000L;
				pos = pos % 10000;
			}
		}
	}

	private QiniuMeta getQiniuInfo() throws HttpException, DataParserException {
		return api.getQiniuInfo();
	}

}
