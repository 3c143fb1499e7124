/*
 * Serializable bean for a link on an image: kind, description and target. ImageInfo is
 * Serializable and holds a list of these, so its elements can be serialized with it.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 图片上的链接：type 0 为电话，1 为网址
 */
public class ArticleLink implements Serializable {

	int type;
	String desc;
	String target;

	public ArticleLink() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
