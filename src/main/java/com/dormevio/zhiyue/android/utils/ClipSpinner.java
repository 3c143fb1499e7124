/*
 * Backs the Spinner used to pick a column when publishing. Position 0 is a hint entry, and
 * position p maps to clips.get(p - 1) from the filtered list. Callers install an adapter built
 * from getClipArray, then read the selection's id, name or noneAll flag through the shared
 * selected() lookup.
 */
package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时选择栏目；第一项是提示，不对应栏目
 */
public class ClipSpinner {

	public interface ClipCallback {
		/** 返回 true 的栏目不列出 */
		boolean filter(ClipMeta clip);
	}

	private static final String HINT = "请选择栏目";

	final Spinner spinner;
	final List<ClipMeta> clips = new ArrayList<ClipMeta>();

	public ClipSpinner(Spinner spinner, ClipMetaList appClips, ClipCallback callback) {
		this.spinner = spinner;
		// A null ClipMetaList, or a null result from dumpList, leaves the list empty, so only the
		// hint is offered.
		List<ClipMeta> all = appClips == null ? null : appClips.dumpList();
		if (all != null) {
			for (ClipMeta clip : all) {
				if (callback == null || !callback.filter(clip))
					clips.add(clip);
			}
		}
	}

	public String[] getClipArray() {
		String[] names = new String[clips.size() + 1];
		names[0] = HINT;
		for (int i = 0; i < clips.size(); i++)
			names[i + 1] = clips.get(i).getName();
		return names;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	/**
	 * Both clickable and enabled are switched, so a locked spinner neither opens nor looks active.
	 */
	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
		spinner.setEnabled(clickable);
	}

	/**
	 * An id that matches nothing leaves the current selection unchanged.
	 */
	public void setClipPos(String clipId) {
		for (int i = 0; i < clips.size(); i++) {
			if (StringUtils.equals(clips.get(i).getId(), clipId)) {
				spinner.setSelection(i + 1);
				return;
			}
		}
	}

	private ClipMeta selected() {
		int position = spinner.getSelectedItemPosition();
		// The hint at position 0, -1 for no selection, and a position past the list all give null.
		if (position <= 0 || position > clips.size())
			return null;
		return clips.get(position - 1);
	}

	/** 选中的栏目 id；没选时为 null */
	public String getClipId() {
		ClipMeta clip = selected();
		return clip == null ? null : clip.getId();
	}

	public String getClipName() {
		ClipMeta clip = selected();
		return clip == null ? null : clip.getName();
	}

	/** 选中的栏目是否不带“全部”分类 */
	public boolean getClipIsNoneAll() {
		ClipMeta clip = selected();
		return clip != null && clip.isNoneAll();
	}
}
