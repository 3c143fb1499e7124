/*
 * Shows all clips in one scrolling grid through a single adapter. A data change swaps the
 * adapter's clip list and notifies the grid rather than building a new adapter.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.widget.GridView;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;

/**
 * 竖排宫格菜单：所有栏目在一个可滚动的宫格里
 */
public class VerticalMenuPaperController implements IDataSetChanger {

	final GridView paper;
	final VerticalMenuAdapter adapter;

	public VerticalMenuPaperController(MenuAdapterContext menuAdapterContext, ClipMetaList appClips, GridView paper) {
		this.paper = paper;
		this.adapter = new VerticalMenuAdapter(menuAdapterContext, appClips);
		paper.setAdapter(adapter);
	}

	@Override
	public void onDataSetChanged(ClipMetaList appClips) {
		// Only the reference is replaced; the notify call makes the grid reload its count and rows
		// from the new list.
		adapter.appClips = appClips;
		adapter.notifyDataSetChanged();
	}

	static class VerticalMenuAdapter extends AbstractMenuAdapter {

		ClipMetaList appClips;

		VerticalMenuAdapter(MenuAdapterContext menuAdapterContext, ClipMetaList appClips) {
			super(menuAdapterContext);
			this.appClips = appClips;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid.
			return appClips == null ? 0 : appClips.size();
		}

		@Override
		public Object getItem(int position) {
			return getClipMeta(position);
		}

		@Override
		public ClipMeta getClipMeta(int position) {
			// Assumes position is below getCount, so the list is non-null here.
			return appClips.get(position);
		}

		@Override
		protected void setImgRe(ImageView imv, ItemSize imgSize) {
			// Icons take half of the given size each way, so 150 by 150 becomes 75 by 75.
			imv.getLayoutParams().width = imgSize.getWidth() / 2;
			imv.getLayoutParams().height = imgSize.getHeight() / 2;
		}
	}
}
