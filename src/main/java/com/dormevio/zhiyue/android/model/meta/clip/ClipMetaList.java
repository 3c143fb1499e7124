/*
 * Column list that can also split its columns into bottom-navigation entries and the rest. The
 * split is made once in the constructor, so later changes to the list itself are not reflected in
 * fixClip or moreClip. Lookups by id, by type and by tag name scan linearly and compare ids with
 * StringUtils.equals.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的栏目列表。底部导航的应用把栏目分成底部导航中的栏目和“更多”中的栏目
 */
public class ClipMetaList extends ArrayList<ClipMeta> {

	ArrayList<ClipMeta> fixClip = new ArrayList<ClipMeta>();
	ArrayList<ClipMeta> moreClip = new ArrayList<ClipMeta>();

	public ClipMetaList(List<ClipMeta> clips, boolean navi, boolean fixNav) {
		super(clips);
		// Without fixed navigation both side lists stay empty, so getFirstFixClip returns null and
		// inMore is false for every id.
		if (fixNav) {
			for (ClipMeta clip : clips) {
				// A positive bottom position puts the column in the navigation bar; zero or a
				// negative value sends it to the "more" list.
				if (clip.getHpos() > 0) {
					fixClip.add(clip);
				} else {
					moreClip.add(clip);
				}
			}
		}
	}

	public List<ClipMeta> dumpList() {
		// Returns a new ArrayList with the same elements, so the caller can add or remove items
		// without changing this list.
		return new ArrayList<ClipMeta>(this);
	}

	public ClipMeta getClip(String clipId) {
		for (ClipMeta clip : this) {
			if (StringUtils.equals(clip.getId(), clipId)) {
				return clip;
			}
		}
		return null;
	}

	public String getClipName(String clipId) {
		ClipMeta clip = getClip(clipId);
		// An unknown id gives an empty name rather than null.
		return clip == null ? "" : clip.getName();
	}

	public String getTagName(String clipId, String tagId) {
		ClipMeta clip = getClip(clipId);
		if (clip != null && clip.getTags() != null) {
			for (ClipMeta.Tag tag : clip.getTags()) {
				if (StringUtils.equals(tag.getId(), tagId)) {
					return tag.getName();
				}
			}
		}
		// Returns an empty string when the column, its tag list or the matching tag is missing.
		return "";
	}

	public ArrayList<ClipMeta> getFixClip() {
		return fixClip;
	}

	public ClipMeta getFirstFixClip() {
		return fixClip.size() > 0 ? fixClip.get(0) : null;
	}

	public ArrayList<ClipMeta> getMoreClip() {
		return moreClip;
	}

	public boolean inMore(String clipId) {
		for (ClipMeta clip : moreClip) {
			if (StringUtils.equals(clip.getId(), clipId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first matching column in list order, or null.
	 */
	private ClipMeta findByType(ClipMeta.ColumnType type) {
		for (ClipMeta clip : this) {
			if (clip.getColumnType() == type) {
				return clip;
			}
		}
		return null;
	}

	public String getChattingTitle() {
		ClipMeta clip = findByType(ClipMeta.ColumnType.chatting);
		// Falls back to a fixed default title when the app has no chatting column.
		return clip == null ? "消息" : clip.getName();
	}

	public String getContribTitle() {
		ClipMeta clip = findByType(ClipMeta.ColumnType.contrib);
		return clip == null ? "讨论区" : clip.getName();
	}

	/**
	 * 没有讨论区栏目时不能投稿
	 */
	public boolean isForbidContrib() {
		return findByType(ClipMeta.ColumnType.contrib) == null;
	}
}
