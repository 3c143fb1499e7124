/*
 * Gives the star button its two looks, unmarked and marked, loading the drawable from the
 * context's resources on every call.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dormevio.zhiyue.android.R;

/**
 * 收藏星标：未收藏与已收藏两种图标
 */
public class StarDrawable {

	public static Drawable getStarDrawble(Context context) {
		return context.getResources().getDrawable(R.drawable.square_star);
	}

	public static Drawable getActiveStarDrawble(Context context) {
		return context.getResources().getDrawable(R.drawable.square_star_active);
	}
}
