/*
 * Callback that receives the new column list when columns change, so the navigation page can
 * redraw.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * 栏目变化时刷新导航页
 */
public interface IDataSetChanger {

	void onDataSetChanged(ClipMetaList appClips);
}
