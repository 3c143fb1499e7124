/*
 * Holds one reply to the user's article or comment. It implements ArticleJumpable through the
 * string jumpingArticleId, which is separate from the numeric articleId. The comment id, article
 * id and display name can be changed after loading; the other fields are read-only.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * 别人对我的文章或评论的回复
 */
public class CommentMessage implements ArticleJumpable {
	long commentId;
	long articleId;
	String jumpingArticleId;
	/**
	 * 所在文章的标题
	 */
	String title;
	String displayName;
	String avatar;
	String text;
	/**
	 * 0 文字，其它为语音
	 */
	int commentType;
	/**
	 * Duration of a voice comment; it is not checked against commentType.
	 */
	long seconds;
	long createTime;

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public long getArticleId() {
		return articleId;
	}

	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}

	@Override
	public String getJumpingArticleId() {
		return jumpingArticleId;
	}

	public String getTitle() {
		return title;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getText() {
		return text;
	}

	public int getCommentType() {
		return commentType;
	}

	public long getSeconds() {
		return seconds;
	}

	public long getCreateTime() {
		return createTime;
	}
}
