/*
 * Bean of four int counters for an article, views, likes, shares and comments, each 0 until set;
 * ArticleImageBvo and ContribBvo keep one as stat.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ArticleStatBvo {

	int views;
	int likes;
	int shares;
	int comments;

	public ArticleStatBvo() {
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}
}
