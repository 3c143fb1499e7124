/*
 * A TougaoDraft variant for article uploads that adds a clip id and a note, reports the article
 * draft type, and builds its clip/tag label from the clip id instead of the inherited target.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.utils.StringUtils;

public class ArticleDraft extends TougaoDraft {
	String clipId;
	String note;

	public ArticleDraft() {

	}

	public ArticleDraft(long post_time, String postText, UploadStat uploadStat) {
		// Article drafts carry an empty target and no order list; the clip id set by the other
		// constructor takes the target's place in clipTagName.
		super(post_time, postText, uploadStat, "", null);
	}

	public ArticleDraft(long post_time, String postText, UploadStat uploadStat, String clipId) {
		this(post_time, postText, uploadStat);
		this.clipId = clipId;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String name() {
		return "文章上传";
	}

	@Override
	public String clipTagName() {
		String clipTagName = "";
		if (StringUtils.isNotBlank(getClipId()) && StringUtils.isNotBlank(getClipName())) {
			clipTagName = getClipName();
			if (StringUtils.isNotBlank(getTagId()) && StringUtils.isNotBlank(getTagName()))
				clipTagName += "/" + getTagName();

		}
		return clipTagName;
	}

	@Override
	public DraftType type() {
		return DraftType.article;
	}

}
