/*
 * Adapts a card atom of community type into a CommunityItem. Most getters read straight through to
 * the wrapped article. The constructor precomputes a ContribContent from the article's images,
 * summary and title. Creator details fall back to fixed defaults when the article has no creator,
 * and location and target are always empty strings.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;

import java.util.List;

public class CommunityCardMetaAtom extends CardMetaAtom implements CommunityItem {

	/**
	 * Built once in the argument constructor; stays null when the no-argument constructor is used.
	 */
	ContribContent content;

	public CommunityCardMetaAtom() {

	}

	/**
	 * Expects a non-null article with non-null content. The summary is emptied for categories 2
	 * and 3; otherwise it is the trimmed content summary, or empty when that summary is null.
	 */
	public CommunityCardMetaAtom(boolean hot, String atomId, Article article,
			Clip clip) {
		super(hot, atomId, article, clip, ArticleType.COMMUNITY);

		String summary = "";
		if (article.getCat() == 2 || article.getCat() == 3) {
			summary = "";
		} else {
			if (super.getArticle().getContent().getSummary() == null)
				summary = "";
			else
				summary = super.getArticle().getContent().getSummary().trim();
		}

		content = new ContribContent(super.getArticle().getContent()
				.getImageInfos(), summary, super.getArticle().getTitle());
	}

	/**
	 * Rebuilds a community atom from the hot flag, atom id, article and clip of any card atom,
	 * forcing the community article type.
	 */
	public static CommunityCardMetaAtom build(CardMetaAtom atom) {
		return new CommunityCardMetaAtom(atom.isHot(), atom.getAtomId(),
				atom.getArticle(), atom.getClip());
	}

	@Override
	public String getCreater() {
		return super.getArticle().getCreater();
	}

	@Override
	public String getLoc() {
		return "";
	}

	@Override
	public String getItemId() {
		return super.getArticle().getItemId();
	}

	@Override
	public String getTarget() {
		return "";
	}

	@Override
	public String getId() {
		return super.getArticle().getId();
	}

	/**
	 * With no creator, the article's source name stands in for the user name; the avatar, level
	 * and blocked flag below fall back to null, 0 and 0.
	 */
	@Override
	public String getCreaterName() {
		UserInfo ui = super.getArticle().getCreator();
		return ui == null ? super.getArticle().getSourceName() : ui.getName();
	}

	@Override
	public String getCreaterImageId() {
		UserInfo ui = super.getArticle().getCreator();
		return ui == null ? null : ui.getAvatar();
	}

	@Override
	public int getCreaterLevel() {
		UserInfo ui = super.getArticle().getCreator();
		return ui == null ? 0 : ui.getLevel();
	}

	/**
	 * Creation and update time both report the article time, so an item of this kind never shows a
	 * separate update.
	 */
	@Override
	public long getCreateTime() {
		return super.getArticle().getArticleTime();
	}

	@Override
	public int getBlocked() {
		UserInfo ui = super.getArticle().getCreator();
		return ui == null ? 0 : ui.getBlocked();
	}

	@Override
	public String getShareText() {
		return super.getArticle().getShareText();
	}

	@Override
	public Article toArticle() {
		return super.getArticle();
	}

	@Override
	public String getShareUrl() {
		return super.getArticle().getShareUrl();
	}

	@Override
	public String getTitle() {
		return super.getArticleTitle();
	}

	@Override
	public int getType() {
		return super.getArticle().getType();
	}

	@Override
	public long getUpdateTime() {
		return super.getArticle().getArticleTime();
	}

	@Override
	public ContribContent getContent() {
		return this.content;
	}

	@Override
	public ArticleStat getStat() {
		return super.getArticle().getStat();
	}

	@Override
	public UserStat getUserStat() {
		return super.getArticle().getUserStat();
	}

	@Override
	public List<ArticleComment> getComments() {
		return super.getArticle().getComment();
	}

	/**
	 * Writes through to the article, so getComments afterwards returns this list.
	 */
	public void setComments(List<ArticleComment> comments) {
		super.getArticle().setComment(comments);
	}

}
