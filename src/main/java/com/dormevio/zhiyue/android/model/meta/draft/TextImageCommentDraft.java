/*
 * A comment draft that carries a list of images, the only comment draft whose imageResult can be
 * non-null.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import java.util.List;

public class TextImageCommentDraft extends CommentDraft {
	List<ImageDraftImpl> images;

	public TextImageCommentDraft() {

	}

	public TextImageCommentDraft(long post_time, String articleId, String commentId, String text,
								 List<ImageDraftImpl> images, UploadStat uploadStat, String commentType) {
		super(post_time, articleId, commentId, text, uploadStat, commentType);
		this.images = images;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;

	}

	@Override
	public String name() {
		return "图文评论上传";
	}

	@Override
	public String clipTagName() {
		return "评论";
	}

	@Override
	public DraftType type() {
		return DraftType.text_image_comment;
	}

	@Override
	public ImageResult imageResult() {
		// Summarises the first image's path and local flag with the image count, so three images
		// give that first image's data and 3; a null or empty list gives null.
		return images != null && !images.isEmpty() ? new ImageResult(images.get(0).getPath(),
				images.get(0).local, images.size()) : null;
	}

}
