/*
 * Serializable bean for one image: id, size, description and links. Its links are ArticleLink,
 * which is Serializable too, so they can be serialized with it.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class ImageInfo implements Serializable {

	String imageId;
	/**
	 * width and height are 0 until set, so any code dividing by them must guard against zero.
	 */
	int width;
	int height;
	String desc;
	List<ArticleLink> links;

	public ImageInfo() {
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<ArticleLink> getLinks() {
		return links;
	}

	public void setLinks(List<ArticleLink> links) {
		this.links = links;
	}
}
