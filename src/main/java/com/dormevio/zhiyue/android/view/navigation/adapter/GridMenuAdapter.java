/*
 * One page of the grid menu. It sets the cue to a quarter of the item width and draws icons at
 * half the image size.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.widget.ImageView;

import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

/**
 * 宫格菜单的一页，与 SplitMenuAdapter 同形：图标占格子宽度的一半
 */
public class GridMenuAdapter extends PageMenuAdapter {

	public GridMenuAdapter(MenuAdapterContext menuAdapterContext, ClipMetaPage appClips, int pageIndex) {
		super(menuAdapterContext, appClips, pageIndex);
		if (menuAdapterContext.getItemSize() != null) {
			// The cue size is written into the shared menu context, so every adapter using that
			// context sees it; a 200 px item gives a 50 px cue.
			menuAdapterContext.setCueSize(menuAdapterContext.getItemSize().getWidth() / 4);
		}
	}

	@Override
	protected void setImgRe(ImageView v, ItemSize imgSize) {
		// Integer halving, so 121 px becomes 60 px; the image must already have layout params.
		v.getLayoutParams().width = imgSize.getWidth() / 2;
		v.getLayoutParams().height = imgSize.getHeight() / 2;
	}
}
