/*
 * Cover list kept newest first: addNew inserts at index 0, while putOld appends older covers at
 * the end.
 */
package com.dormevio.zhiyue.android.model.meta.cover;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面列表，最新的在前
 */
public class CoverMetaList extends ArrayList<CoverMeta> {

	public CoverMetaList(int capacity) {
		super(capacity);
	}

	public void addNew(CoverMeta meta) {
		add(0, meta);
	}

	/**
	 * 往期封面接在后面
	 */
	public void putOld(List<CoverMeta> metas) {
		addAll(metas);
	}
}
