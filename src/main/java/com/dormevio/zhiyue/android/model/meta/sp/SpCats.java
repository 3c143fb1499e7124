/*
 * Read-only category list plus the street flag, which is kept as an int rather than a boolean.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

import java.util.List;

/**
 * 服务点的类目；showStreet 为 1 时显示街区
 */
public class SpCats {
	List<SpCatItem> cate;
	int showStreet;

	public List<SpCatItem> getCate() {
		return cate;
	}

	public int getShowStreet() {
		return showStreet;
	}
}
