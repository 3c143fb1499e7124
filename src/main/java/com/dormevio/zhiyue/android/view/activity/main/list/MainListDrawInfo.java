/*
 * Computes pixel sizes once in the constructor from the screen width and dimension resources, then
 * serves them through getters. Every width is derived from the content width, which is the screen
 * width minus one edge margin on each side. The inner frame image sizes subtract the frame padding
 * from the frame size.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.R;

/**
 * 按屏幕宽度算出文章列表各部分的尺寸：标题宽度、标题图片大小、三图并排时每张图的框（与 MainContentList 同样的算法）
 */
public class MainListDrawInfo {

	/**
	 *  配图区域的高／宽比
	 */
	private static final float FRAME_IMG_HEIGH_WIDTH_RATIO = 0.75f;

	final int titleWidthWithPic;
	final int titleWidthWithoutPic;
	final int titleImgWidth;
	final int titleImgHeight;
	final int titleSpTopicImgWidth;
	final int titleSpTopicImgHeight;
	final int frameImgFrameWidth;
	final int frameImgFrameHeight;
	final int frameImgFramePaddingOnX;
	final int frameImgFramePaddingOnY;

	public MainListDrawInfo(Context context, DisplayMetrics displayMetrics) {
		Resources res = context.getResources();
		int edge = res.getDimensionPixelSize(R.dimen.article_item_edge_size_x);
		// Example: a 1080 px screen with a 30 px edge gives a content width of 1020 px.
		int contentWidth = displayMetrics.widthPixels - edge * 2;

		titleImgWidth = res.getDimensionPixelSize(R.dimen.article_item_title_img_width);
		titleImgHeight = res.getDimensionPixelSize(R.dimen.article_item_title_img_height);
		titleWidthWithoutPic = contentWidth;
		// A title next to a picture loses the image width plus one more edge as a gap; with a 200
		// px image the example gives 1020 - 200 - 30 = 790 px.
		titleWidthWithPic = contentWidth - titleImgWidth - edge;

		titleSpTopicImgWidth = contentWidth;
		// 0.5625 is 9/16, so the topic image is 16:9 across the full content width; 1020 px gives
		// 573 px after truncation.
		titleSpTopicImgHeight = (int) (contentWidth * 0.5625F);

		// The split dimension is subtracted once and the rest is divided into 3 with integer
		// division; a 40 px split in the example gives (1020 - 40) / 3 = 326.
		frameImgFrameWidth = (contentWidth - res.getDimensionPixelSize(R.dimen.article_item_img_split_width_g40)) / 3;
		// 326 * 0.75 = 244.5, which truncates to 244.
		frameImgFrameHeight = (int) (frameImgFrameWidth * FRAME_IMG_HEIGH_WIDTH_RATIO);
		// The padding resource is doubled to cover both sides; X and Y use the same resource, so
		// they are always equal.
		frameImgFramePaddingOnX = res.getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
		frameImgFramePaddingOnY = res.getDimensionPixelSize(R.dimen.article_item_img_frame_padding) * 2;
	}

	public int getTitleWidthWithPic() {
		return titleWidthWithPic;
	}

	public int getTitleWidthWithoutPic() {
		return titleWidthWithoutPic;
	}

	public int getTitleLeftImgWidth() {
		return titleImgWidth;
	}

	public int getTitleLeftImgHeight() {
		return titleImgHeight;
	}

	/**
	 * The right image uses the same size as the left one.
	 */
	public int getTitleRigthImgWidth() {
		return titleImgWidth;
	}

	public int getTitleRigthImgHeight() {
		return titleImgHeight;
	}

	public int getTitleSpTopicImgWidth() {
		return titleSpTopicImgWidth;
	}

	public int getTitleSpTopicImgHeight() {
		return titleSpTopicImgHeight;
	}

	public int getFrameImgFrameWidth() {
		return frameImgFrameWidth;
	}

	public int getFrameImgFrameHeight() {
		return frameImgFrameHeight;
	}

	public int getFrameImgFramePaddingOnX() {
		return frameImgFramePaddingOnX;
	}

	public int getFrameImgFramePaddingOnY() {
		return frameImgFramePaddingOnY;
	}

	/**
	 * The image inside a frame is the frame minus both paddings; a 326 px frame with 5 px padding
	 * gives 316 px.
	 */
	public int getFrameImgWidth() {
		return frameImgFrameWidth - frameImgFramePaddingOnX;
	}

	public int getFrameImgHeight() {
		return frameImgFrameHeight - frameImgFramePaddingOnY;
	}
}
