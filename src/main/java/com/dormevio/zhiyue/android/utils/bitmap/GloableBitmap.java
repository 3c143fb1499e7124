/*
 * Decodes one resource bitmap lazily and reuses it, decoding again if it was recycled; get is
 * synchronized so concurrent first callers do not decode it twice.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 全局共用的一张资源图片：第一次用时解码，之后重复使用
 */
public class GloableBitmap {

	final int resId;
	final BitmapFactory.Options options;
	Bitmap bitmap;

	public GloableBitmap(int resId, BitmapFactory.Options options) {
		this.resId = resId;
		this.options = options;
	}

	public synchronized Bitmap get(Resources res) {
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(res, resId, options);
		}
		return bitmap;
	}
}
