/*
 * Bean holding the progress of cropping several product images one after another: the current
 * index, the image being cropped, the output file name and a cancel flag for each image. It has
 * only plain getters and setters.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

/**
 * 多张商品图片逐张裁剪的进度，保存在 savedInstanceState 中（JSON）
 */
public class ImageCropContext {

	/** 正在裁剪的图片序号 */
	int index;
	/** 正在裁剪的图片 */
	ImageDraftImpl curImage;
	/** 裁剪结果的文件名 */
	String cropedFileName;
	/** 每张图片是否取消了裁剪，1 为取消 */
	int[] canceledList;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ImageDraftImpl getCurImage() {
		return curImage;
	}

	public void setCurImage(ImageDraftImpl curImage) {
		this.curImage = curImage;
	}

	public String getCropedFileName() {
		return cropedFileName;
	}

	public void setCropedFileName(String cropedFileName) {
		this.cropedFileName = cropedFileName;
	}

	public int[] getCanceledList() {
		return canceledList;
	}

	public void setCanceledList(int[] canceledList) {
		this.canceledList = canceledList;
	}

	/**
	 * Ignores a missing list or an out-of-range index instead of throwing; with three entries,
	 * index 3 changes nothing.
	 */
	public void setCanceledList(int index, int canceled) {
		if (canceledList != null && index >= 0 && index < canceledList.length)
			canceledList[index] = canceled;
	}
}
