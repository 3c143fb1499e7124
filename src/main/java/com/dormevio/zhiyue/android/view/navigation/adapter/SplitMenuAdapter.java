/*
 * Page menu adapter that sizes each item image to the context's image size. On construction it
 * sets the shared context's cue size to a third of the item width, so a 300 px item gives 100.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.widget.ImageView;

import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

public class SplitMenuAdapter extends PageMenuAdapter {

	public SplitMenuAdapter(MenuAdapterContext menuAdapterContext, ClipMetaPage appClips, int pageIndex) {
		super(menuAdapterContext, appClips, pageIndex);
		menuAdapterContext.setCueSize(menuAdapterContext.getItemSize().getWidth() / 3);
	}

	@Override
	protected void setImgRe(ImageView v, ItemSize imgSize) {
		v.getLayoutParams().width = imgSize.getWidth();
		v.getLayoutParams().height = imgSize.getHeight();
	}
}
