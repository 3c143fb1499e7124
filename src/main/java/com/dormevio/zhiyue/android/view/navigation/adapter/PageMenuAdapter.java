/*
 * Base adapter for one page of a paged menu; it reads the item count and the clips from the shared
 * page model, using its own page index.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

/**
 * 分页菜单中一页的栏目
 */
public abstract class PageMenuAdapter extends AbstractMenuAdapter {

	protected final ClipMetaPage appClips;
	protected final int pageIndex;

	public PageMenuAdapter(MenuAdapterContext menuAdapterContext, ClipMetaPage appClips, int pageIndex) {
		super(menuAdapterContext);
		this.appClips = appClips;
		this.pageIndex = pageIndex;
	}

	@Override
	public int getCount() {
		// The page index is fixed at construction, so each page needs its own adapter.
		return appClips.getItemPageCount(pageIndex);
	}

	@Override
	public Object getItem(int position) {
		// Items are the page's clip metas, so getItem and getClipMeta return the same object.
		return getClipMeta(position);
	}

	@Override
	public ClipMeta getClipMeta(int position) {
		return appClips.getItem(pageIndex, position);
	}
}
