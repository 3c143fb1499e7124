/*
 * A plain text comment draft that adds a share flag, with a fixed label and the text comment type.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class TextCommentDraft extends CommentDraft {
	/**
	 * Stays false when the no-argument constructor is used.
	 */
	boolean share;

	public TextCommentDraft() {

	}

	/**
	 * This form keeps the default article comment type; the next one takes commentType explicitly.
	 */
	public TextCommentDraft(long post_time, String articleId, String commentId, String text, boolean share,
			UploadStat uploadStat) {
		super(post_time, articleId, commentId, text, uploadStat);
		this.share = share;
	}

	public TextCommentDraft(long post_time, String articleId, String commentId, String text, boolean share,
							UploadStat uploadStat, String commentType) {
		super(post_time, articleId, commentId, text, uploadStat, commentType);
		this.share = share;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;

	}

	@Override
	public String name() {
		return "文字评论上传";
	}

	@Override
	public String clipTagName() {
		return "评论";
	}

	@Override
	public DraftType type() {
		return DraftType.text_comment;
	}

}
