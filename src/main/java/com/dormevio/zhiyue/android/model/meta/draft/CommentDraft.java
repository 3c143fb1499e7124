/*
 * Base for comment drafts, adding an article id, a comment id and a comment type string, with two
 * type constants and the article type as the default.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public abstract class CommentDraft extends Draft {
	private String articleId;
	private String commentId;
	public static String COMMENT_TYPE_ARTICLE = "1";
	public static String COMMENT_TYPE_SHOP = "2";
	/**
	 * Stays the article type unless the constructor that takes commentType or setCommentType
	 * replaces it.
	 */
	private String commentType = COMMENT_TYPE_ARTICLE;

	public CommentDraft() {
		super();
	}

	public CommentDraft(long post_time, String articleId, String commentId, String text, UploadStat uploadStat) {
		super(post_time, text, uploadStat);
		this.articleId = articleId;
		this.commentId = commentId;
	}

	public CommentDraft(long post_time, String articleId, String commentId, String text, UploadStat uploadStat, String commentType) {
		this(post_time, articleId, commentId, text, uploadStat);
		this.commentType = commentType;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	/**
	 * Comment drafts have no image preview by default; TextImageCommentDraft overrides this to
	 * report its first image.
	 */
	@Override
	public ImageResult imageResult() {
		return null;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
}
