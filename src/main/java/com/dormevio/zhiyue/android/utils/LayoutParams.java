/*
 * Holds one shared ViewGroup.LayoutParams that fills the parent in width and height.
 */
package com.dormevio.zhiyue.android.utils;

import android.view.ViewGroup;

public class LayoutParams {

	/** 占满父视图 */
	public static final ViewGroup.LayoutParams MATCH_PARENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}
