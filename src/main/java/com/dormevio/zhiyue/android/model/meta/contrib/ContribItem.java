/*
 * Represents a community contribution assembled from a ContribBvo, with the creator's display
 * details supplied separately by the caller. build is the entry point: it fills content,
 * statistics, user like state, comments, community info and an optional embedded article, and
 * returns null if that article can't be built. merge later refreshes an existing item with newer
 * data for the same id. likeNegation flips the current user's like and adjusts the like count.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.ArticleStatBvo;
import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.LocationDetecter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

import java.util.List;

public class ContribItem extends ContribMeta implements CommunityItem {

	int blocked;
	String title;
	int type;
	boolean pin;
	long updateTime;
	String shareText;
	ContribContent content;
	ArticleStat stat;
	UserStat userStat;
	List<ArticleComment> comments;
	String shareUrl;
	/**
	 * Set only when the contribution embeds an article; otherwise getArticle hands out
	 * placeholders.
	 */
	Article article;

	@Override
	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	@Override
	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public Article toArticle() {
		return ArticleBuilder.make(this);
	}

	/**
	 * Returns the stored article or, when there is none, a new placeholder holding only the id and
	 * stat. The placeholder is not kept, so each call yields a different object and edits to it
	 * are not retained.
	 */
	public Article getArticle() {
		Article article = null;

		if (this.article != null) {
			article = this.article;
		} else {
			article = new Article();
			article.setId(getId());
			article.setStat(getStat());
		}

		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}

	@Override
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public ContribItem(String id, String creater, String createrName,
			int createrLevel, String createrImageId, long createTime,
			String target, String loc) {
		super(id, creater, createrName, createrLevel, createrImageId,
				createTime, target, loc);
	}

	/**
	 * Creator name, level, avatar and blocked flag come from the arguments rather than from bvo.
	 * The location kept is the city LocationDetecter derives from the raw location.
	 */
	public static ContribItem build(ContribBvo bvo, HtmlParserImpl htmlParser,
			String userName, int createrLevel, String createrImageId,
			int blocked, int maxArticleImageWidthPixels) {
		ContribItem ci = new ContribItem(bvo.getId(), bvo.getCreator(),
				userName, createrLevel, createrImageId, bvo.getCreateTime(),
				bvo.getTarget(), LocationDetecter.getCity(bvo.getLoc()));
		ci.setBlocked(blocked);

        // Clears the image id when no image is present, before the images are read into the
        // content.
        if(bvo.getImage()==null){
            bvo.setImageId(null);
        }

		ContribContent cc = new ContribContent(bvo.getImages(),
				bvo.getText(), "");
		ci.setContent(cc);

		// Without stat data the item's stat stays null; likeNegation needs it set.
		ArticleStatBvo statBvo = bvo.getStat();
		if (statBvo != null) {
			ci.setStat(new ArticleStat(statBvo.getViews(), statBvo.getLikes(),
					statBvo.getShares(), statBvo.getComments()));
		}

		// The third flag is true when the commented value is nonzero.
		ci.setUserStat(new UserStat(bvo.getLike(), false, bvo.getCommented() != 0));

		List<CommentBvo> commentBvos = bvo.getComments();
		if (commentBvos != null) {
			ci.setComments(ArticleBuilder.transform(commentBvos));
		}

		ci.setCommunityInfo(bvo.getTitle(), bvo.getType(), bvo.isPin(),
				bvo.getUpdateTime());

		ArticleBvo articleBvo = bvo.getArticle();
		if (articleBvo != null) {
			Article article;
			// A failure here is reported through the event trace and drops the whole contribution
			// by returning null, so callers must handle a null item.
			try {
				article = ArticleBuilder.make(articleBvo, null, htmlParser,
						maxArticleImageWidthPixels);
			} catch (Exception e) {
				if (articleBvo != null) {
					ZhiyueEventTrace.foundArticleMakeException(
							articleBvo.getId(), e);
				}
				return null;
			}
			// Points the article at the item's stat object so both report the same counts.
			article.setStat(ci.getStat());
			ci.setArticle(article);
			final String itemId = articleBvo.getItemId();
			ci.setItemId(itemId);
		}

		ci.setShareUrl(bvo.getShareURL());
		ci.setShareText(bvo.getShareText());

		return ci;
	}

	/**
	 * Only accepts an item with the same id. Content, stats, user stat, comments and title are
	 * replaced only when the incoming value is non-null, while type, pin and blocked are always
	 * overwritten. Update time keeps the later value: for example, 100 here and 120 incoming gives
	 * 120.
	 */
	public boolean merge(ContribItem ci) {
		if (!getId().equals(ci.getId()))
			return false;

		if (ci.getContent() != null) {
			setContent(ci.getContent());
		}

		if (ci.getStat() != null) {
			setStat(ci.getStat());
		}

		if (ci.getUserStat() != null) {
			setUserStat(ci.getUserStat());
		}

		if (ci.getComments() != null) {
			setComments(ci.getComments());
		}

		if (ci.getTitle() != null) {
			setTitle(ci.getTitle());
		}
		setType(ci.getType());

		setPin(ci.isPin());

		setUpdateTime(Math.max(ci.getUpdateTime(), getUpdateTime()));

		setBlocked(ci.getBlocked());

		return true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPin(boolean pin) {
		this.pin = pin;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setCommunityInfo(String title, int type, boolean pin,
			long updateTime) {
		this.title = title;
		this.type = type;
		this.pin = pin;
		this.updateTime = updateTime;
	}
	
	/**
	 * Needs both user stat and stat set. Liked 0 becomes 1 with the count raised, for example from
	 * 5 to 6, and 1 becomes 0 with the count lowered; any other liked value changes nothing.
	 */
	public void likeNegation(){
		
		UserStat us = this.getUserStat();
		ArticleStat astat = this.getStat();
		
		// like 状态： 0 ，未赞过 1，已赞
		switch(us.getLiked()){
		case 0: // 修改为赞
			astat.setLikeCount(astat.getLikeCount() + 1);
			us.setLiked(1);
			break;
		case 1: // 已赞
			astat.setLikeCount(astat.getLikeCount() - 1);
			us.setLiked(0);
			break;
		default:
			break;
	    }
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public boolean isPin() {
		return pin;
	}

	@Override
	public long getUpdateTime() {
		return updateTime;
	}

	@Override
	public ContribContent getContent() {
		return content;
	}

	public void setContent(ContribContent content) {
		this.content = content;
	}

	@Override
	public ArticleStat getStat() {
		return stat;
	}

	public void setStat(ArticleStat stat) {
		this.stat = stat;
	}

	@Override
	public UserStat getUserStat() {
		return userStat;
	}

	public void setUserStat(UserStat userStat) {
		this.userStat = userStat;
	}

	@Override
	public List<ArticleComment> getComments() {
		return comments;
	}

	public void setComments(List<ArticleComment> comments) {
		this.comments = comments;
	}

}
