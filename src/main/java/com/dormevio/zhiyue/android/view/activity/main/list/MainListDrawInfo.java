package com.dormevio.zhiyue.android.view.activity.main.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dormevio.zhiyue.android.R;

/**
 * 按屏幕宽度算出文章列表各部分的尺寸：标题宽度、标题图片大小、三图并排时每张图的框
 */
public class MainListDrawInfo {

	final int titleWidthWithPic;
	final int titleWidthWithoutPic;
	final int titleImgWidth;
	final int titleImgHeight;
	final int titleSpTopicImgWidth;
	final int titleSpTopicImgHeight;
	final int frameImgFrameWidth;
	final int frameImgFrameHeight;
	final int frameImgFramePadding;

	public MainListDrawInfo(Context context, DisplayMetrics displayMetrics) {
		Resources res = context.getResources();
		int padding = res.getDimensionPixelSize(R.dimen.main_list_item_padding);
		int gap = res.getDimensionPixelSize(R.dimen.main_list_img_gap);
		int contentWidth = displayMetrics.widthPixels - 2 * padding;

		titleImgWidth = res.getDimensionPixelSize(R.dimen.main_list_title_img_width);
		titleImgHeight = res.getDimensionPixelSize(R.dimen.main_list_title_img_height);
		titleWidthWithoutPic = contentWidth;
		titleWidthWithPic = contentWidth - titleImgWidth - gap;

		titleSpTopicImgWidth = contentWidth;
		titleSpTopicImgHeight = (int) (contentWidth * 0.5625F);

		frameImgFramePadding = res.getDimensionPixelSize(R.dimen.main_list_img_frame_padding);
		frameImgFrameWidth = (contentWidth - 2 * gap) / 3;
		frameImgFrameHeight = frameImgFrameWidth * 3 / 4;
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
		return frameImgFramePadding;
	}

	public int getFrameImgFramePaddingOnY() {
		return frameImgFramePadding;
	}

	public int getFrameImgWidth() {
		return frameImgFrameWidth - 2 * frameImgFramePadding;
	}

	public int getFrameImgHeight() {
		return frameImgFrameHeight - 2 * frameImgFramePadding;
	}
}
