/*
 * Article payload built on ArticleImageBvo: ids, URLs, int switches for sharing, comments, likes
 * and actions, and lists of related articles, users, videos, comments and images. Most members are
 * bare accessors. getTopicId derives a single topic from either topicId or the topicIds list, and
 * isTradeClosed reads the closed field as a boolean.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * No method here touches the members inherited from ArticleImageBvo.
 */
public class ArticleBvo extends ArticleImageBvo {


	private String clipId;

	private String itemId;

	private String cuttURL;

	/**
	 * The int fields below default to 0 until set, and the object and list fields default to null.
	 */
	private int direct;

	private int share;

	private int cmtAble;

	private int likeAble;

	private int action;

	/**
	 * The list getters return the stored lists themselves, not copies, so a caller that edits one
	 * changes this article.
	 */
	private List<RelatedArticleList> related;

	private List<VoUserMe> users;

	private String abs;

	private int showType;

	private List<VideoBvo> videos;

	private List<CommentBvo> comments;

	private VoSource source;

	private int sourcesCount;

	/**
	 * images and imageIds are set separately; nothing here keeps their sizes or order in step.
	 */
	private List<ImageInfo> images;

	private List<String> imageIds;

	private String title;

	private int type;

	private int href;

	private String content;

	private int cat;

	private String entity;

	private UserInfo creator;

	private SellItem sellItem;

	private int pin;

	/**
	 * Both topicIds and topicId are kept. getTopicId prefers topicId and falls back to the list
	 * only when topicId is 0.
	 */
	private List<Long> topicIds;

	private long topicId;

	private int closed;

	/**
	 * ad can be read here but has no setter in this class.
	 */
	private Ad ad;

	public Ad getAd() {
		return ad;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public void setSellItem(SellItem sellItem) {
		this.sellItem = sellItem;
	}

	public void setCreator(UserInfo creator) {
		this.creator = creator;
	}

	public void setCat(int cat) {
		this.cat = cat;
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	public int getCat() {
		return cat;
	}

	public String getEntity() {
		return entity;
	}

	public UserInfo getCreator() {
		return creator;
	}

	public SellItem getSellItem() {
		return sellItem;
	}

	public int getPin() {
		return pin;
	}

	public ArticleBvo() {

	}

	public List<VoUserMe> getUsers() {
		return users;
	}

	public void setUsers(List<VoUserMe> users) {
		this.users = users;
	}

	public List<RelatedArticleList> getRelated() {
		return related;
	}

	public void setRelated(List<RelatedArticleList> related) {
		this.related = related;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public void setCmtAble(int cmtAble) {
		this.cmtAble = cmtAble;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public void setLikeAble(int likeAble) {
		this.likeAble = likeAble;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	/**
	 * True only when closed is exactly 1; the default 0 and any other value give false.
	 */
	public boolean isTradeClosed() {
		return getClosed() == 1;
	}


	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}


	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getCuttURL() {
		return cuttURL;
	}

	public void setCuttURL(String cuttURL) {
		this.cuttURL = cuttURL;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}


	public String getAbs() {
		return abs;
	}

	public void setAbs(String abs) {
		this.abs = abs;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<String> imageIds) {
		this.imageIds = imageIds;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public VoSource getSource() {
		return source;
	}

	public void setSource(VoSource source) {
		this.source = source;
	}

	public int getSourcesCount() {
		return sourcesCount;
	}

	public void setSourcesCount(int sourcesCount) {
		this.sourcesCount = sourcesCount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<VideoBvo> getVideos() {
		return videos;
	}

	public void setVideos(List<VideoBvo> videos) {
		this.videos = videos;
	}

	/**
	 * Example: topicId 5 returns 5 whatever the list holds. topicId 0 with topicIds [42, 7]
	 * returns 42, and topicId 0 with a null or empty list returns 0.
	 */
	public long getTopicId() {
		if (topicId == 0) {
			if (topicIds != null && topicIds.size() > 0) {
				return topicIds.get(0);
			}
		}

		return topicId;
	}

	public void setTopicId(long topicId) {
		this.topicId = topicId;
	}

	public List<Long> getTopicIds() {
		return topicIds;
	}

	public void setTopicIds(List<Long> topicIds) {
		this.topicIds = topicIds;
	}

	public int getDirect() {
		return direct;
	}

	public void setDirect(int direct) {
		this.direct = direct;
	}

	/**
	 * orgUrl is declared after the other members but is an ordinary private string with plain
	 * accessors.
	 */
	private String orgUrl;

	public String getOrgUrl() {
		return orgUrl;
	}

	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}

}
