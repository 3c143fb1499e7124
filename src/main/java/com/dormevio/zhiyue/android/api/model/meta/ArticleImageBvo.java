/*
 * Bean for an image article, extending EntityBvo: ids, url, two times, share text, a stat block,
 * and three int fields read, like and commented held beside the stat totals.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ArticleImageBvo extends EntityBvo {

	String id;
	String imageId;
	String url;
	/**
	 * Both times are longs kept as sent; this class does no conversion.
	 */
	long articleTime;
	long updateTime;
	String shareText;
	/**
	 * Null until set; the counters inside are separate from the three ints below.
	 */
	ArticleStatBvo stat;
	/**
	 * read, like and commented are ints, not booleans, so any value the source sends is kept; each
	 * is 0 until set.
	 */
	int read;
	int like;
	int commented;

	public ArticleImageBvo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(long articleTime) {
		this.articleTime = articleTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getCommented() {
		return commented;
	}

	public void setCommented(int commented) {
		this.commented = commented;
	}
}
