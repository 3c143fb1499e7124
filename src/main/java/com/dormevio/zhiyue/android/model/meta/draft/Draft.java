/*
 * Base for upload drafts, storing a post time that alone decides equals, the text, a reason string
 * and an upload state; subclasses supply the label, type, clip/tag text and image preview.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public abstract class Draft {
	long post_time;
	String postText = "";
	String reason;

	@Override
	public boolean equals(Object o) {
		if (o instanceof Draft) {
			Draft p = (Draft) o;
			return (p.getPost_time() == getPost_time());
		}
		return false;
	}

	private static final int VIEW_SIZE = 30;

	public String getPostText() {
		return postText;
	}

	boolean changed = false;

	UploadStat uploadStat;

	public String viewPostText() {
		// Example: a 45-character text gives its first 30 characters plus "...", 33 in all; null,
		// or text of 30 characters or fewer, comes back unchanged.
		return postText != null && postText.length() > VIEW_SIZE ? postText.substring(0, VIEW_SIZE) + "..." : postText;
	}

	public long getPost_time() {
		return post_time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setPost_time(long postT) {
		post_time = postT;
	}

	public void setPostText(String postText) {
		this.postText = postText;

	}

	public boolean isChanged() {
		return changed;
	}

	public UploadStat getUploadStat() {
		return uploadStat;
	}

	public void setUploadStat(UploadStat uploadStat) {
		this.uploadStat = uploadStat;
	}

	public Draft(long post_time) {
		// A zero time stamps the draft with the current time and leaves changed false; any other
		// value is kept and marks the draft as changed.
		if (post_time == 0) {
			this.post_time = System.currentTimeMillis();
		} else {
			this.post_time = post_time;
			changed = true;
		}
	}

	public Draft() {
	}

	public Draft(long post_time, String postText, UploadStat uploadStat) {
		this(post_time);
		this.postText = postText;
		this.uploadStat = uploadStat;
	}

	public abstract String name();

	public abstract DraftType type();

	public abstract String clipTagName();

	public abstract ImageResult imageResult();

}
