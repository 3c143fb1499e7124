/*
 * Dialog that does not show once its Activity is finishing, and that logs runtime errors from show
 * or dismiss instead of throwing them.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.app.Dialog;

/**
 * 所属的界面已经关闭时不再显示或关闭的对话框，避免窗口已失效的异常
 */
public class SafeDialog extends Dialog {

	final Activity activity;

	public SafeDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;
	}

	@Override
	public void show() {
		// This check runs before the try, so a finishing activity skips show without logging
		// anything.
		if (activity.isFinishing())
			return;
		try {
			super.show();
		} catch (RuntimeException e) {
			Log.e("SafeDialog", "show failed", e);
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (RuntimeException e) {
			Log.e("SafeDialog", "dismiss failed", e);
		}
	}
}
