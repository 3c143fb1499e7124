/*
 * One image in a draft: either a local file path to upload, or the id of an image already on the
 * server, along with its rotation and pixel size. It implements Serializable, so classes holding
 * it can serialize it with them.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.io.Serializable;

/**
 * 草稿中的图片：本地文件路径，或上传后的图片 id
 */
public class ImageDraftImpl implements Serializable {
	String path;
	int rotate;
	/**
	 * True while path is a device file; false means path holds a server image id.
	 */
	boolean local;
	int width;
	int height;

	/**
	 * Leaves path null, local false, and rotation and sizes at 0.
	 */
	public ImageDraftImpl() {
	}

	public ImageDraftImpl(String path, boolean local) {
		this.path = path;
		this.local = local;
	}

	public ImageDraftImpl(String path, int rotate, boolean local, int width, int height) {
		this.path = path;
		this.rotate = rotate;
		this.local = local;
		this.width = width;
		this.height = height;
	}

	/**
	 * 已上传的图片
	 */
	public ImageDraftImpl(ImageInfo imageInfo) {
		// Rotation is 0 and local is false, so the image id from imageInfo is stored in path;
		// imageInfo must not be null.
		this(imageInfo.getImageId(), 0, false, imageInfo.getWidth(), imageInfo.getHeight());
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getRotate() {
		return rotate;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
