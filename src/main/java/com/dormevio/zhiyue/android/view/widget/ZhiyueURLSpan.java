/*
 * Turns a stretch of text into a link that is drawn underlined in the given colour. A click hands
 * the URL to InternalBrowserFactory.start.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

/**
 * 文字里的网址：点击后在应用内浏览器打开
 */
public class ZhiyueURLSpan extends ClickableSpan {

	final String url;
	final Context context;
	final int color;

	public ZhiyueURLSpan(String url, Context context, int color) {
		this.url = url;
		this.context = context;
		this.color = color;
	}

	public static boolean isHttpUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	@Override
	public void onClick(View widget) {
		// The third argument is always passed as an empty string.
		InternalBrowserFactory.start(context, url, "");
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(true);
	}
}
