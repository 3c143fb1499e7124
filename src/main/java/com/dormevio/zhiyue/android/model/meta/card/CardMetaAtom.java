/*
 * Wraps one article, and optionally a clip, as a card entry with its own atom id, a hot flag and
 * an ArticleType. Most getters read straight from the article, so they need a non-null article;
 * the four-argument constructor sets hot to false.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

public class CardMetaAtom {

	/**
	 * 文章类型
	 */
	public enum ArticleType {
		/** 普通文章 */
		ARTICLE,
		/** 头条文章 */
		HEADLINE,
		MYLIKED,
		/** 社区文章 */
		COMMUNITY,
		/** 搜索文章 */
		SEARCH
	}

	boolean hot;

	String atomId;

	Article article;

	Clip clip;

	ArticleType articleType;

	public CardMetaAtom() {
	}

	public CardMetaAtom(String atomId, Article article, Clip clip, ArticleType articleType) {
		this(false, atomId, article, clip, articleType);
	}

	public CardMetaAtom(boolean hot, String atomId, Article article, Clip clip, ArticleType articleType) {
		this.hot = hot;
		this.atomId = atomId;
		this.article = article;
		this.clip = clip;
		this.articleType = articleType;
	}

	public boolean isPin() {
		// Any pin value above zero counts as pinned.
		return article.getPin() > 0;
	}

	public boolean isHot() {
		return hot;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public String getAtomId() {
		return atomId;
	}

	public void setAtomId(String atomId) {
		this.atomId = atomId;
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	public Clip getClip() {
		return clip;
	}

	public String getArticleId() {
		return article.getId();
	}

	public String getArticleTitle() {
		return article.getTitle();
	}

	public String getSourceName() {
		return article.getSourceName();
	}

	public int getLikeCount() {
		return article.getLikeCount();
	}

	public int getCommentCount() {
		// Missing stats count as zero comments.
		return article.getStat() == null ? 0 : article.getStat().getCommentCount();
	}

	public int getHotCount() {
		// Likes plus comments: 5 likes with no stats gives 5, with 3 comments gives 8.
		return getLikeCount() + getCommentCount();
	}

	public ArticleNote getNote() {
		return article.getNote();
	}

	public ArticleType getArticleType() {
		return articleType;
	}

	public void setArticleType(ArticleType articleType) {
		this.articleType = articleType;
	}

}
