/*
 * Bean for one comment: author id, name and image, text, source, times, kind, several int markers,
 * an optional quote, a floor label, images, the author's level and like data.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class CommentBvo {

	String id;
	String userId;
	String name;
	String image;
	String text;
	int source;
	long createTime;
	int type;
	/**
	 * A long kept apart from createTime; 0 until set.
	 */
	long seconds;
	/**
	 * blocked, pin, liked and hot are ints, not booleans, so any value sent is kept; ContribBvo
	 * keeps pin as a boolean instead.
	 */
	int blocked;
	int pin;
	/**
	 * Null unless set; no default quote object is made.
	 */
	CommentQuoteBvo quote;
	/**
	 * Kept as text rather than a number, so nothing here parses it.
	 */
	String floor;
	/**
	 * All images in one string, unlike ContribBvo, which keeps a list of ImageInfo.
	 */
	String images;
	int userLevel;
	/**
	 * likes is a count; liked is a separate int of its own; both are 0 until set.
	 */
	int likes;
	int liked;
	int hot;

	public CommentBvo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSeconds() {
		return seconds;
	}

	public void setSeconds(long seconds) {
		this.seconds = seconds;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public CommentQuoteBvo getQuote() {
		return quote;
	}

	public void setQuote(CommentQuoteBvo quote) {
		this.quote = quote;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}
}
