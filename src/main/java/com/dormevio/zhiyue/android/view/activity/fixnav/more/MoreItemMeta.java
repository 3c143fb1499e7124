/*
 * Wraps a clip meta for one list entry and exposes the column type taken from that meta.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav.more;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * “更多”列表的一项：一个栏目和它的类型
 */
public class MoreItemMeta {

	final ClipMeta meta;

	public MoreItemMeta(ClipMeta meta) {
		this.meta = meta;
	}

	public ClipMeta getMeta() {
		return meta;
	}

	/**
	 * Reads through to the wrapped meta on every call; a null meta makes this throw.
	 */
	public ClipMeta.ColumnType getType() {
		return meta.getColumnType();
	}
}
