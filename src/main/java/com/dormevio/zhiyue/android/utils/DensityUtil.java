/*
 * Converts dp to pixels using the display density, rounding to nearest: 10dp at density 1.5 gives
 * 15.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

public class DensityUtil {

	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
