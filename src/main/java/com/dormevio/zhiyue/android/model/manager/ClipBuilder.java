/*
 * Builds a ClipMeta carrying only the id and name of a ClipInfo, and returns null for a null
 * input.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ClipInfo;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * 由服务器给的栏目信息构造栏目，用于应用栏目列表里找不到的栏目
 */
public class ClipBuilder {

	public static ClipMeta build(ClipInfo clipInfo) {
		if (clipInfo == null)
			return null;
		ClipMeta clipMeta = new ClipMeta();
		clipMeta.setId(clipInfo.getClipId());
		clipMeta.setName(clipInfo.getName());
		return clipMeta;
	}
}
