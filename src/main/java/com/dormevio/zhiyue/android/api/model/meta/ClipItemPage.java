/*
 * Bundle for one clip page: the clip info, next value, articles and headlines, all set from
 * outside.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 栏目的一页文章，next 为 "-1" 时没有下一页
 */
public class ClipItemPage {

	/**
	 * Three clip kinds; no field of this class stores a ClipType.
	 */
	public enum ClipType {
		NORMAL, GRID, SPTOPIC
	}

	ClipInfo clip;
	String next;
	List<VoArticleDetail> articles;
	List<HeadLine> headlines;

	public ClipItemPage() {
	}

	public ClipInfo getClip() {
		return clip;
	}

	public void setClip(ClipInfo clip) {
		this.clip = clip;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public List<VoArticleDetail> getArticles() {
		return articles;
	}

	public void setArticles(List<VoArticleDetail> articles) {
		this.articles = articles;
	}

	public List<HeadLine> getHeadlines() {
		return headlines;
	}

	public void setHeadlines(List<HeadLine> headlines) {
		this.headlines = headlines;
	}
}
