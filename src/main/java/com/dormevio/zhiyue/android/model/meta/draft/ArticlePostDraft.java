/*
 * Draft that republishes a community post as a column article, keeping the post id and turning its
 * uploaded images into image drafts.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 把社区帖子发布为栏目文章的草稿
 */
public class ArticlePostDraft extends ArticleDraft {
	String contribId;

	public ArticlePostDraft() {
	}

	public ArticlePostDraft(long post_time, String postText, String clipId, String title, String contribId,
			List<ImageInfo> imageInfos, UploadStat uploadStat) {
		// The superclass constructor takes no title, so title is assigned here after it returns.
		super(post_time, postText, uploadStat, clipId);
		this.title = title;
		this.contribId = contribId;
		// Each ImageInfo becomes a non-local ImageDraftImpl in the same order; with a null list
		// the images field is left untouched.
		if (imageInfos != null) {
			images = new ArrayList<ImageDraftImpl>(imageInfos.size());
			for (ImageInfo imageInfo : imageInfos) {
				images.add(new ImageDraftImpl(imageInfo));
			}
		}
	}

	public String getContribId() {
		return contribId;
	}

	@Override
	public String name() {
		return "发布文章";
	}

	@Override
	public DraftType type() {
		return DraftType.article_post;
	}
}
