/*
 * Community post draft holding target text, body text, images and the id of the post being edited.
 * It overrides the Draft hooks for type, labels and list thumbnail.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区帖子草稿；id 为修改的帖子 id，新帖为空
 */
public class PostDraft extends Draft {
	String targets;
	List<ImageDraftImpl> images;
	String id;

	public PostDraft() {
	}

	public PostDraft(long post_time, String targets, String postText, List<ImageDraftImpl> images,
			UploadStat uploadStat, String id) {
		super(post_time, postText, uploadStat);
		this.targets = targets;
		this.images = images;
		this.id = id;
	}

	public static boolean isEmpty(PostDraft draft) {
		// && binds tighter than ||, so a draft is empty when it is null, or when its text is blank
		// and it has no images; text alone or a single image makes it non-empty.
		return draft == null || StringUtils.isBlank(draft.getPostText())
				&& (draft.getImages() == null || draft.getImages().isEmpty());
	}

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	public List<ImageDraftImpl> getImages() {
		return images;
	}

	public void setImages(List<ImageDraftImpl> images) {
		this.images = images;
	}

	public void addImages(ImageDraftImpl image) {
		// Creates the list on first use, so drafts built with a null image list can still collect
		// images.
		if (images == null) {
			images = new ArrayList<ImageDraftImpl>();
		}
		images.add(image);
	}

	public String getId() {
		return id;
	}

	@Override
	public String name() {
		return "发帖";
	}

	@Override
	public String clipTagName() {
		return "社区";
	}

	@Override
	public DraftType type() {
		return DraftType.post;
	}

	@Override
	public ImageResult imageResult() {
		// Null when there are no images; otherwise the first image's path and local flag plus the
		// total count, so three images give count 3.
		return images != null && !images.isEmpty() ? new ImageResult(images.get(0).getPath(),
				images.get(0).local, images.size()) : null;
	}
}
