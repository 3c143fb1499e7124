/*
 * Pairs one column's metadata with the cursor string for its next page of articles; both are set
 * at construction and can be replaced.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

/**
 * 栏目及其文章列表的下一页位置
 */
public class Clip {
	ClipMeta meta;
	String next;

	public Clip(ClipMeta meta, String next) {
		this.meta = meta;
		this.next = next;
	}

	public ClipMeta getMeta() {
		return meta;
	}

	public void setMeta(ClipMeta meta) {
		this.meta = meta;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
