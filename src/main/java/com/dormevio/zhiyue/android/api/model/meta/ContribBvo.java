/*
 * Bean for a discussion post: author data, times, target and location, images, title and text,
 * kind, pin flag, counters, attached comments and article, and share data. getImageIds is the one
 * method that computes: it maps the images list to a new list of just their image ids, in the same
 * order.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论区的帖子
 */
public class ContribBvo {

	String id;
	/**
	 * Author data comes in two forms, creator and createrName as strings and user as a UserInfo;
	 * nothing here keeps them in step.
	 */
	String creator;
	String createrName;
	UserInfo user;
	long createTime;
	long updateTime;
	String target;
	String loc;
	/**
	 * A single image and imageId sit beside the images list; getImageIds reads only the list.
	 */
	String image;
	String imageId;
	List<ImageInfo> images;
	String title;
	String text;
	int type;
	/**
	 * A boolean here, while CommentBvo keeps pin as an int.
	 */
	boolean pin;
	ArticleStatBvo stat;
	/**
	 * like and commented are ints beside the stat counters; both are 0 until set.
	 */
	int like;
	int commented;
	List<CommentBvo> comments;
	ArticleBvo article;
	String shareURL;
	String shareText;

	public ContribBvo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	/**
	 * Returns null, not an empty list, when images was never set, so callers must check for null;
	 * an empty list gives an empty result.
	 */
	public List<String> getImageIds() {
		if (images == null) {
			return null;
		}
		// Sized to images, one id per entry: entries with ids "a" and "b" give ["a", "b"]. Every
		// entry must be non-null, since getImageId is called on each; a null id is added as is.
		List<String> ids = new ArrayList<String>(images.size());
		for (ImageInfo image : images) {
			ids.add(image.getImageId());
		}
		return ids;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isPin() {
		return pin;
	}

	public void setPin(boolean pin) {
		this.pin = pin;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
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

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
	}

	public ArticleBvo getArticle() {
		return article;
	}

	public void setArticle(ArticleBvo article) {
		this.article = article;
	}

	public String getShareURL() {
		return shareURL;
	}

	public void setShareURL(String shareURL) {
		this.shareURL = shareURL;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}
}
