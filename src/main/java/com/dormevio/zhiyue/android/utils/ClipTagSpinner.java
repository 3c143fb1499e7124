/*
 * Fills a Spinner with the tags of one column, and rebuilds its ArrayAdapter every time setClipId
 * or clear runs. The withAll field records whether an "all" entry sits at position 0, and every
 * position lookup shifts by it. setClipId or clear must therefore run before setClipTagPos, and
 * the getters only reflect the list most recently built. A column's noneAll flag suppresses the
 * "all" entry even when the caller asks for one.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时选择栏目下的分类
 */
public class ClipTagSpinner {

	private static final String ALL = "全部";

	final Activity activity;
	final Spinner spinner;
	final ClipMetaList appClips;
	final List<ClipMeta.Tag> tags = new ArrayList<ClipMeta.Tag>();
	boolean withAll;

	public ClipTagSpinner(Activity activity, Spinner spinner, ClipMetaList appClips) {
		this.activity = activity;
		this.spinner = spinner;
		this.appClips = appClips;
	}

	/**
	 * 列出栏目的分类
	 * 
	 * @param withAll 是否在最前面放“全部”（不选分类）
	 * @param noneAll 栏目不带“全部”分类，这时不放
	 */
	public void setClipId(String clipId, boolean withAll, boolean noneAll) {
		// Tags are replaced, not merged. An unknown clip id, or a clip with no tags, leaves the
		// list empty.
		tags.clear();
		ClipMeta clip = appClips == null ? null : appClips.getClip(clipId);
		if (clip != null && clip.getTags() != null)
			tags.addAll(clip.getTags());
		// For example, withAll true and noneAll false gives ["all", tag1, tag2], while noneAll
		// true gives [tag1, tag2].
		this.withAll = withAll && !noneAll;
		List<String> names = new ArrayList<String>(tags.size() + 1);
		if (this.withAll)
			names.add(ALL);
		for (ClipMeta.Tag tag : tags)
			names.add(tag.getName());
		setNames(names);
	}

	public void clear() {
		tags.clear();
		withAll = false;
		setNames(new ArrayList<String>(0));
	}

	private void setNames(List<String> names) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
		spinner.setEnabled(clickable);
	}

	public void setClipTagPos(String tagId) {
		for (int i = 0; i < tags.size(); i++) {
			if (StringUtils.equals(tags.get(i).getId(), tagId)) {
				spinner.setSelection(withAll ? i + 1 : i);
				return;
			}
		}
	}

	public boolean haveClipTag() {
		return !tags.isEmpty();
	}

	private ClipMeta.Tag selected() {
		// With the "all" entry present, position 0 becomes index -1 and is rejected, so choosing
		// "all" yields null.
		int index = spinner.getSelectedItemPosition() - (withAll ? 1 : 0);
		if (index < 0 || index >= tags.size())
			return null;
		return tags.get(index);
	}

	/** 选中的分类 id；选“全部”或没有分类时为 null */
	public String getClipTagId() {
		ClipMeta.Tag tag = selected();
		return tag == null ? null : tag.getId();
	}

	public String getClipTagName() {
		ClipMeta.Tag tag = selected();
		// When no tag is selected, this returns the "all" label if that entry is shown, and null
		// otherwise.
		return tag == null ? (withAll ? ALL : null) : tag.getName();
	}
}
