/*
 * Builds a javascript: URL that sets the font size of every "content" element. Indexes outside
 * 0..2 fall back to the middle size.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 文章页字号（小、中、大）对应的设置正文字号的脚本
 */
public class FontSizeMap {

	private static final String[] SIZES = { "16px", "18px", "22px" };

	public static String getScript(int index) {
		String size = SIZES[index >= 0 && index < SIZES.length ? index : 1];
		return "javascript:(function(){var c=document.getElementsByClassName('content');"
				+ "for(var i=0;i<c.length;i++){c[i].style.fontSize='" + size + "';}})()";
	}
}
