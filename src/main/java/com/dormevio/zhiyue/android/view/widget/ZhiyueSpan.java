/*
 * Keeps a URLSpan's click behaviour but draws its text in a given colour, underlined.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 文字里的其他链接（电话、邮件等）：按系统方式打开，换成指定的颜色
 */
public class ZhiyueSpan extends ClickableSpan {

	final URLSpan urlSpan;
	final int color;

	public ZhiyueSpan(URLSpan urlSpan, int color) {
		this.urlSpan = urlSpan;
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
		// Runtime failures while opening the link are dropped, such as ActivityNotFoundException
		// when no app handles it.
		try {
			urlSpan.onClick(widget);
		} catch (RuntimeException e) {
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(true);
	}
}
