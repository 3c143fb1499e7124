/*
 * Plain bean for a home ad: linked article id, title, image id, display time and kind.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 首页广告：type 0 为文字，1 为图片；seconds 为显示的秒数
 */
public class AdBvo {

	String articleId;
	String title;
	String imageId;
	/**
	 * An int, so a new object reads 0 until set.
	 */
	int seconds;
	/**
	 * A new object reads 0, the text kind, until set.
	 */
	int type;

	public AdBvo() {
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
