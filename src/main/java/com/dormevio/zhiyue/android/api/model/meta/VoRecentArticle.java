/*
 * Carries one recent article's data through plain getters and setters. String fields start as
 * empty strings rather than null, while source and topic start null. Its only logic turns
 * timestamp into a relative age string.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoRecentArticle {
	String id = "";

	String title = "";

	int type;

	VoSource source;

	VoTopic topic;

	int sourcesCount;

	/**
	 * getReleaseTime subtracts this from the current time in seconds, so it is read as seconds
	 * since the epoch.
	 */
	long timestamp;

	long articleTime;

	String imageId = "";

	String imgRatio = "";

	String content = "";

	int href;

	int read;

	int like;

	int commentsCount;

	int likesCount;

	/**
	 * Splits the seconds elapsed since timestamp into seconds, minutes, hours and days, and
	 * reports only the largest unit that was reached, followed by that unit's suffix; smaller
	 * remainders are dropped. For 3725 seconds elapsed: second is 5 and 62 minutes remain, minute
	 * is 2 and 1 hour remains, hour is 1 and 0 days remain, so the result is 1 followed by the
	 * hour suffix. Zero elapsed seconds gives 0 with the second suffix.
	 */
	public String getReleaseTime() {
		long timer = System.currentTimeMillis() / 1000 - timestamp;

		String result;
		long second = timer % 60;
		timer = timer / 60;

		if (timer == 0) {
			result = second + "secondbefore_a_date";
		} else {
			long minite = timer % 60;
			timer = timer / 60;
			if (timer == 0) {
				result = minite + "minutebefore_a_date";
			} else {
				long hour = timer % 24;
				timer = timer / 24;
				if (timer == 0) {
					result = hour + "hourbefore_a_date";
				} else {
					// Days are not reduced further, so any age of 24 hours or more is reported as
					// a whole day count.
					result = timer + "daysbefore_a_date";
				}
			}
		}
		return result;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public VoSource getSource() {
		return source;
	}

	public void setSource(VoSource source) {
		this.source = source;
	}

	public VoTopic getTopic() {
		return topic;
	}

	public void setTopic(VoTopic topic) {
		this.topic = topic;
	}

	public int getSourcesCount() {
		return sourcesCount;
	}

	public void setSourcesCount(int sourcesCount) {
		this.sourcesCount = sourcesCount;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(long articleTime) {
		this.articleTime = articleTime;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImgRatio() {
		return imgRatio;
	}

	public void setImgRatio(String imgRatio) {
		this.imgRatio = imgRatio;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getHref() {
		return href;
	}

	public void setHref(int href) {
		this.href = href;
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

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}
}
