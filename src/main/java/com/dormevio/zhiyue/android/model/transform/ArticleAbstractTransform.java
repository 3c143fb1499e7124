/*
 * Builds a short text summary from either HTML nodes or parsed paragraphs. Pieces are joined with
 * single spaces, gathering stops once the text is longer than size, and cut then trims the text to
 * size and adds an ellipsis.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.model.meta.article.Paragraph;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 文章摘要：正文的文字，截到给定长度
 */
public class ArticleAbstractTransform {

	final int size;
	final HtmlParserImpl htmlParserImpl;

	public ArticleAbstractTransform(int size, HtmlParserImpl htmlParserImpl) {
		this.size = size;
		this.htmlParserImpl = htmlParserImpl;
	}

	/**
	 * HTML 文章：各 div 的文字，嵌在已取过的 div 里的不重复取
	 */
	public String transform(NodeList nodes) {
		StringBuilder sb = new StringBuilder();
		Node taken = null;
		// The length check runs before each node, so the text can exceed size by one whole node
		// before cut trims it.
		for (int i = 0; i < nodes.getLength() && sb.length() <= size; i++) {
			Node node = nodes.item(i);
			// Only the most recently taken node is compared; nodes nested inside it are skipped
			// because its text already covers them.
			if (taken != null && isInside(node, taken))
				continue;
			taken = node;
			append(sb, htmlParserImpl.getText(node));
		}
		return cut(sb.toString());
	}

	/**
	 * 原始文章：各段的文字
	 */
	public String transform(List<Paragraph> paras) {
		StringBuilder sb = new StringBuilder();
		if (paras != null) {
			for (Paragraph para : paras) {
				if (sb.length() > size)
					break;
				append(sb, para.toRawText().trim());
			}
		}
		return cut(sb.toString());
	}

	private static boolean isInside(Node node, Node ancestor) {
		for (Node parent = node.getParentNode(); parent != null; parent = parent.getParentNode()) {
			if (parent == ancestor)
				return true;
		}
		return false;
	}

	private static void append(StringBuilder sb, String text) {
		// Empty text adds no separator, so no double spaces appear.
		if (text.length() == 0)
			return;
		if (sb.length() > 0)
			sb.append(' ');
		sb.append(text);
	}

	private String cut(String text) {
		// A size of 0 or below turns cutting off; with size 5, "abcdefg" becomes "abcde...".
		if (size > 0 && text.length() > size)
			return text.substring(0, size) + "...";
		return text;
	}
}
