/*
 * Sets brightness for this activity's window only, mapping 0..255 onto the window's 0..1 scale, so
 * 128 becomes about 0.5.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 调整当前窗口的屏幕亮度
 */
public class ScreenBrightness {

	private static final float MAX_BRIGHTNESS = 255f;

	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness / MAX_BRIGHTNESS;
		activity.getWindow().setAttributes(lp);
	}
}
