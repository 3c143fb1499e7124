package com.dormevio.zhiyue.android.view.activity.sub.img;

import android.view.View;

/**
 * 点击图片格子，格子的 tag 是它的 holder
 */
public interface ImgClicker {

	void click(View view);
}
