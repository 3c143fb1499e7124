/*
 * Splits raw article text into paragraphs of atoms. Each line is scanned for bracket marks: text
 * between marks becomes text atoms, and each mark becomes an image or link atom holding its inner
 * value. Lines that produce no atoms are dropped.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.ParagraphAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 原始文章内容分段：每行一段，行内的 [image=图片id] 是图片，
 * [link=类型|文字|地址] 是链接（类型 0 为电话），其余为文字
 */
public class ArticleCommonTransform {

	/**
	 * Group 1 is the mark kind and group 2 its value, which cannot contain a closing bracket.
	 */
	static final Pattern MARK = Pattern.compile("\\[(image|link)=([^\\]]*)\\]");

	public static List<Paragraph> split(String str) {
		List<Paragraph> paragraphs = new ArrayList<Paragraph>();
		if (StringUtils.isBlank(str))
			return paragraphs;
		for (String line : str.split("\r?\n")) {
			Paragraph paragraph = new Paragraph();
			Matcher matcher = MARK.matcher(line);
			int last = 0;
			while (matcher.find()) {
				addText(paragraph, line.substring(last, matcher.start()));
				// Any kind other than image becomes a link; the pattern allows only these two
				// kinds.
				paragraph.add(new ParagraphAtom(matcher.group(2),
						"image".equals(matcher.group(1)) ? ParagraphAtom.TYPE_IMAGE : ParagraphAtom.TYPE_LINK));
				last = matcher.end();
			}
			// Adds the tail after the last mark: "a[image=x]b" gives text a, image x, text b.
			addText(paragraph, line.substring(last));
			if (!paragraph.isEmpty())
				paragraphs.add(paragraph);
		}
		return paragraphs;
	}

	private static void addText(Paragraph paragraph, String text) {
		// Blank pieces, such as the gap between two adjacent marks, are not added.
		if (StringUtils.isNotBlank(text))
			paragraph.add(new ParagraphAtom(text, ParagraphAtom.TYPE_TEXT));
	}
}
