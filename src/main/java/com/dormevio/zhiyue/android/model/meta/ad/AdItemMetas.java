/*
 * items has no initializer, so it is null until filled in.
 */
package com.dormevio.zhiyue.android.model.meta.ad;

import java.util.List;

/**
 * api/ad 返回的广告
 */
public class AdItemMetas {
	List<AdItemMeta> items;

	public List<AdItemMeta> getItems() {
		return items;
	}
}
