/*
 * Splits a ClipMetaList into fixed-size pages and maps a page plus an in-page index to a list
 * item; a null list yields no pages, no items and null entries.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * 管理首页数据分页等
 */
public class ClipMetaPage {

	ClipMetaList appClips;
	public final int ITEM_PAGE_SIZE;

	public ClipMetaPage(ClipMetaList appClips, int itemPageSize) {
		this.appClips = appClips;
		ITEM_PAGE_SIZE = itemPageSize;
	}

	public ClipMetaList getAppClips() {
		return appClips;
	}

	public void setAppClips(ClipMetaList appClips) {
		this.appClips = appClips;
	}

	/**
	 * 获取分页数
	 */
	public int getPageCount() {
		int count;
		if (appClips == null) {
			count = 0;
		} else {
			// Ceiling division: 13 clips at 6 per page give 13 / 6 = 2, and since 12 < 13 the
			// count becomes 3.
			count = appClips.size() / ITEM_PAGE_SIZE;
			if (ITEM_PAGE_SIZE * count < appClips.size())
				count++;
		}
		return count;
	}

	/**
	 * 获取某页的网格元素数量
	 * 
	 * @param paperIndex
	 *            分页标记
	 */

	public int getItemPageCount(int paperIndex) {
		int count = 0;
		if (appClips != null) {
			// Counts the items from this page on. With 13 clips, page 2 holds 13 - 12 = 1, and
			// page 3 gives -5, which is clamped to 0.
			count = appClips.size() - ITEM_PAGE_SIZE * paperIndex;
			if (count >= 0) {
				count = Math.min(count, ITEM_PAGE_SIZE);
			} else
				count = 0;
		}
		return count;
	}

	/**
	 * 获取网格元素
	 * 
	 * @param paperIndex
	 *            分页
	 * @param index
	 *            序号
	 */
	public ClipMeta getItem(int paperIndex, int index) {
		ClipMeta cm = null;
		if (appClips != null && appClips.size() != 0) {
			int offset = paperIndex * ITEM_PAGE_SIZE;
			index += offset;
			if (index < appClips.size())
				cm = appClips.get(index);
		}
		return cm;
	}
}
