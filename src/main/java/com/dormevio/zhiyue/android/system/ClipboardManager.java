/*
 * Puts plain text on the system clipboard through the Context given at construction.
 */
package com.dormevio.zhiyue.android.system;

import android.content.ClipData;
import android.content.Context;

/**
 * 把文字复制到系统剪贴板
 */
public class ClipboardManager {

	final Context context;

	public ClipboardManager(Context context) {
		this.context = context;
	}

	public void copy(String text) {
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// When no clipboard service is available, the text is dropped without any notice.
		if (clipboard != null)
			clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}
}
