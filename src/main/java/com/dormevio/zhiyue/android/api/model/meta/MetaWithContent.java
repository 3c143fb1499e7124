/*
 * Pair whose two final fields are set once in the constructor and have no setters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 解析出的对象与服务器返回的原文
 */
public class MetaWithContent<T> {

	final T meta;
	final String content;

	public MetaWithContent(T meta, String content) {
		this.meta = meta;
		this.content = content;
	}

	public T getMeta() {
		return meta;
	}

	public String getContent() {
		return content;
	}
}
