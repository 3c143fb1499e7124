/*
 * Id, name and image of one cover, all given at construction with no setters.
 */
package com.dormevio.zhiyue.android.model.meta.cover;

/**
 * 封面
 */
public class CoverMeta {
	String id;
	String name;
	String image;

	public CoverMeta(String id, String name, String image) {
		this.id = id;
		this.name = name;
		this.image = image;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
