package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;

import java.io.File;

public class ArticleImageUrlBuilder {

	final int width;
	final int height;
	final String imageLocalDir;

	public ArticleImageUrlBuilder(int width, int height, String imageLocalDir) {
		this.width = width;
		this.height = height;
		this.imageLocalDir = imageLocalDir;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * 获得文章的基础路径
	 * 
	 * @return
	 */
	public String imageUrlBase() {
		return imageLocalDir != null ? ("file://" + imageLocalDir) : ZhiyueUrl
				.domain();
	}

	/**
	 * 获得图片本地文件名
	 * 
	 * @param url
	 * @return
	 */
	public String getLocalImageFileName(String url) {
		if (imageLocalDir != null) {
			// The name depends only on the url hash, so this method and getLocalImageUrl point at
			// the same file.
			String localFileName = ImageCache.hashKeyForDisk(url);
			return imageLocalDir + File.separator + localFileName + ".jpg";
		}

		return null;
	}

	/**
	 * 获得图片本地URL
	 * 
	 * @param url
	 * @return
	 */
	public String getLocalImageUrl(String url) {
		if (imageLocalDir != null) {
			String localFileName = ImageCache.hashKeyForDisk(url);
			return "file://" + (imageLocalDir + File.separator + localFileName)
					+ ".jpg";
		}

		return null;
	}

	/**
	 * 获得本地图片路径
	 * 
	 * @return
	 */
	public String getImageLocalDir() {
		return imageLocalDir;
	}

	/**
	 * 获得图片高度
	 * 
	 * @param height_
	 * @return
	 */
	public int getImageHeigth(int height_) {
		// Caps the requested size at the configured bound; for example, a bound of 480 and a
		// request of 600 gives 480.
		return Math.min(height, height_);
	}

	/**
	 * 获得图片宽度
	 * 
	 * @param width_
	 * @return
	 */
	public int getImageWidth(int width_) {
		return Math.min(width, width_);
	}

	/**
	 * 获得图片地址
	 * 
	 * @param imageId
	 * @param originalImageInfo
	 * @return
	 */
	public String getImageUrl(String imageId, ImageInfo originalImageInfo) {
		if (StringUtils.isBlank(imageId))
			return null;

		String imgUrl = null;
		if (originalImageInfo == null) {
			imgUrl = ZhiyueUrl.genImageUrl0(imageId);
		} else {
			int iWidth = getImageWidth(originalImageInfo.getWidth());
			// Keeps the aspect ratio. With a width limit of 480 and a 960x1280 original, iWidth is
			// 480, scale is 0.5 and iHeight is 640. Narrower images keep a scale of 1.
			float scale = iWidth / (float) originalImageInfo.getWidth();
			int iHeight = (int) (scale * originalImageInfo.getHeight());
			imgUrl = ZhiyueUrl.genImageUrl0(imageId, iWidth, iHeight);
		}
		return imgUrl;
	}
}
