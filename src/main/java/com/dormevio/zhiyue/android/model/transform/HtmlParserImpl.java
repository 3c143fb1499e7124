/*
 * Turns article HTML into a DOM and back. build runs the nested TreeBuilder, a lenient tag
 * scanner, over the string and wraps the result; setContentId and extractVideoImage then read or
 * change that DOM, and documentToHtmlString serialises it again through write and escape.
 * TreeBuilder creates html, head and body before scanning and keeps a stack of open elements. It
 * decodes entities in text and attribute values with decode, so write has to escape them again on
 * output.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 文章 HTML 的解析与输出：宽松地把 HTML 读成 DOM（总有 html/head/body），
 * 标出正文 div，提取视频，再写回 HTML
 */
public class HtmlParserImpl {

	static final String CONTENT = "content";

	/**
	 * Elements that never take children: start does not push them on the open stack, and write
	 * emits no end tag for them.
	 */
	static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("area", "base", "br", "col",
			"embed", "hr", "img", "input", "link", "meta", "param", "source", "track", "wbr"));
	/**
	 * Placed under head while no body content has been seen; once inBody is true they go into the
	 * body like any other element.
	 */
	static final Set<String> HEAD_ELEMENTS = new HashSet<String>(Arrays.asList("title", "meta", "link", "base",
			"style", "script"));
	/**
	 * Text inside these is kept verbatim: it is not entity-decoded when parsed, not escaped when
	 * written, and left out of getText.
	 */
	static final Set<String> RAW_TEXT_ELEMENTS = new HashSet<String>(Arrays.asList("script", "style"));
	/**
	 * After one of these opens, parse copies everything up to its end tag as a single text node
	 * instead of scanning that text for tags.
	 */
	static final Set<String> TEXT_ONLY_ELEMENTS = new HashSet<String>(Arrays.asList("script", "style", "title",
			"textarea"));
	/**
	 * Opening any of these while a p is the current element closes that p first, so a missing </p>
	 * does not nest blocks inside the paragraph.
	 */
	static final Set<String> CLOSE_P_ELEMENTS = new HashSet<String>(Arrays.asList("p", "div", "ul", "ol",
			"table", "blockquote", "pre", "h1", "h2", "h3", "h4", "h5", "h6"));

	final int size;

	/**
	 * @param size 文章摘要的长度
	 */
	public HtmlParserImpl(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}

	public HtmlDocumentReader build(String html) throws ParserConfigurationException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// A null input parses as empty text, which still yields the html/head/body skeleton.
		new TreeBuilder(document).parse(html == null ? "" : html);
		return new HtmlDocumentReader(document);
	}

	/**
	 * 给正文 div 加上 id="content"（字号脚本按它找正文）：已有则不动，
	 * 否则取第一个 class 含 content 的 div，再否则取第一个 div
	 */
	public void setContentId(NodeList divNodeList) {
		Element target = null;
		// One pass over the divs: a div that already has id content ends the method with no
		// change; otherwise the first div whose class list contains the word content is
		// remembered.
		for (int i = 0; i < divNodeList.getLength(); i++) {
			Element div = (Element) divNodeList.item(i);
			if (CONTENT.equals(div.getAttribute("id")))
				return;
			if (target == null && hasClass(div, CONTENT))
				target = div;
		}
		// Fallback: the first div gets content appended to its class, e.g. class "intro" becomes
		// "intro content", and a blank class becomes just "content".
		if (target == null && divNodeList.getLength() > 0) {
			target = (Element) divNodeList.item(0);
			String clazz = target.getAttribute("class");
			target.setAttribute("class", StringUtils.isBlank(clazz) ? CONTENT : clazz + " " + CONTENT);
		}
		// With no divs at all nothing is changed; a div found by class gets the id but keeps its
		// class as it was.
		if (target != null)
			target.setAttribute("id", CONTENT);
	}

	/**
	 * 文中的视频：地址取 video 的 src（或其第一个 source），封面取 poster
	 */
	public List<VideoHint> extractVideoImage(HtmlDocumentReader htmlDocumentReader,
			HashMap<String, ImageInfo> images, int maxWidthPixels) {
		// Each video element yields one hint, in document order, so the list size equals the
		// number of videos.
		NodeList videos = htmlDocumentReader.getDocument().getElementsByTagName("video");
		List<VideoHint> hints = new ArrayList<VideoHint>(videos.getLength());
		for (int i = 0; i < videos.getLength(); i++) {
			Element video = (Element) videos.item(i);
			String src = video.getAttribute("src");
			NodeList sources = video.getElementsByTagName("source");
			// The src attribute wins; only when it is blank is the first nested source element's
			// src used, and src stays empty if there is none.
			if (StringUtils.isBlank(src) && sources.getLength() > 0)
				src = ((Element) sources.item(0)).getAttribute("src");
			String poster = video.getAttribute("poster");
			// The poster's image id looks up the size in images; a blank poster, a null map or an
			// unknown id pass 0 for both width and height to getVideoImage.
			String imageId = StringUtils.isBlank(poster) ? "" : ArticleContentTransform.getImageId(poster);
			ImageInfo image = images == null ? null : images.get(imageId);
			hints.add(new VideoHint(src, imageId, HtmlBuilder.getVideoImage(poster, image == null ? 0
					: image.getWidth(), image == null ? 0 : image.getHeight(), maxWidthPixels)));
		}
		return hints;
	}

	public String documentToHtmlString(Document document) {
		StringBuilder sb = new StringBuilder();
		// Starts at the html root, so the output has no doctype and always contains the head and
		// body elements.
		write(document.getDocumentElement(), sb);
		return sb.toString();
	}

	/**
	 * 节点的文字，空白合并为一个空格
	 */
	public String getText(Node node) {
		StringBuilder sb = new StringBuilder();
		appendText(node, sb);
		// appendText adds a space after every element, so "<p>a</p><p>b</p>" gives "a b" rather
		// than "ab"; the regex then folds whitespace runs and trim removes the ends.
		return sb.toString().replaceAll("\\s+", " ").trim();
	}

	private static void appendText(Node node, StringBuilder sb) {
		// Only text and element nodes contribute; script and style subtrees are skipped whole.
		if (node.getNodeType() == Node.TEXT_NODE) {
			sb.append(node.getNodeValue());
		} else if (node.getNodeType() == Node.ELEMENT_NODE
				&& !RAW_TEXT_ELEMENTS.contains(((Element) node).getTagName())) {
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				appendText(child, sb);
			sb.append(' ');
		}
	}

	private static boolean hasClass(Element element, String clazz) {
		// Splits the class attribute on whitespace and matches whole words, so "main-content" does
		// not match "content".
		return Arrays.asList(element.getAttribute("class").split("\\s+")).contains(clazz);
	}

	private static void write(Node node, StringBuilder sb) {
		if (node.getNodeType() == Node.TEXT_NODE) {
			Node parent = node.getParentNode();
			// Text under script or style is written as stored, since parse never decoded it; all
			// other text is escaped because parse decoded its entities.
			boolean raw = parent != null && RAW_TEXT_ELEMENTS.contains(parent.getNodeName());
			sb.append(raw ? node.getNodeValue() : escape(node.getNodeValue(), false));
		} else if (node.getNodeType() == Node.ELEMENT_NODE) {
			String name = ((Element) node).getTagName();
			sb.append('<').append(name);
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attribute = attributes.item(i);
				// Attribute values are always written in double quotes, with any double quote
				// inside escaped as &quot;.
				sb.append(' ').append(attribute.getNodeName()).append("=\"")
						.append(escape(attribute.getNodeValue(), true)).append('"');
			}
			sb.append('>');
			// A void element ends right after its start tag; any children it might have are not
			// written.
			if (VOID_ELEMENTS.contains(name))
				return;
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				write(child, sb);
			sb.append("</").append(name).append('>');
		}
	}

	private static String escape(String value, boolean attribute) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			// Double quotes only need escaping inside attribute values; single quotes are left
			// alone because write always quotes with double quotes.
			case '"': sb.append(attribute ? "&quot;" : "\""); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	static String decode(String s) {
		// Without an ampersand there is nothing to decode and the same string is returned.
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			int semi = s.indexOf(';', i);
			// An entity is tried only when '&' has a ';' at most 10 characters after it with at
			// least one character between, e.g. "&amp;" where semi - i is 4; unknown names or bad
			// numbers fall through and the '&' is copied literally.
			if (s.charAt(i) == '&' && semi > i + 1 && semi - i <= 10) {
				String decoded = entity(s.substring(i + 1, semi));
				if (decoded != null) {
					sb.append(decoded);
					i = semi + 1;
					continue;
				}
			}
			sb.append(s.charAt(i++));
		}
		return sb.toString();
	}

	private static String entity(String name) {
		try {
			// Numeric references: hex after #x or #X, decimal after #; non-numbers and invalid
			// code points throw IllegalArgumentException (NumberFormatException is a subclass),
			// and null leaves the text as written.
			if (name.startsWith("#x") || name.startsWith("#X"))
				return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			if (name.startsWith("#"))
				return new String(Character.toChars(Integer.parseInt(name.substring(1))));
		} catch (IllegalArgumentException e) {
			return null;
		}
		// Only these six named entities are recognised; nbsp becomes a non-breaking space and any
		// other name returns null.
		if ("amp".equals(name)) return "&";
		if ("lt".equals(name)) return "<";
		if ("gt".equals(name)) return ">";
		if ("quot".equals(name)) return "\"";
		if ("apos".equals(name)) return "'";
		if ("nbsp".equals(name)) return "\u00a0";
		return null;
	}

	/**
	 * 宽松的 HTML 读取：未闭合的标签在父标签结束时关闭，多余的结束标签忽略
	 */
	private static class TreeBuilder {
		final Document document;
		final Element html;
		final Element head;
		final Element body;
		/**
		 * Stack of open elements, innermost last; current() appends to its last entry, or to body
		 * when it is empty.
		 */
		final LinkedList<Element> open = new LinkedList<Element>();
		/**
		 * Becomes true at a body tag, at non-whitespace text, or at an element outside
		 * HEAD_ELEMENTS; after that head elements go into the body.
		 */
		boolean inBody = false;

		TreeBuilder(Document document) {
			this.document = document;
			html = document.createElement("html");
			head = document.createElement("head");
			body = document.createElement("body");
			// The skeleton is built up front, so html, head and body tags in the input only add
			// attributes to these elements.
			document.appendChild(html);
			html.appendChild(head);
			html.appendChild(body);
		}

		void parse(String s) {
			int n = s.length();
			int i = 0;
			// Each round copies the text before the next '<', then handles one comment,
			// declaration, end tag or start tag and leaves i just past it.
			while (i < n) {
				int lt = s.indexOf('<', i);
				if (lt < 0) {
					text(s.substring(i));
					return;
				}
				if (lt > i)
					text(s.substring(i, lt));
				if (s.startsWith("<!--", lt)) {
					// An unterminated comment swallows the rest of the input.
					int end = s.indexOf("-->", lt + 4);
					i = end < 0 ? n : end + 3;
					continue;
				}
				boolean close = s.startsWith("</", lt);
				int nameStart = lt + (close ? 2 : 1);
				int nameEnd = nameStart;
				while (nameEnd < n && (Character.isLetterOrDigit(s.charAt(nameEnd)) || s.charAt(nameEnd) == '-'))
					nameEnd++;
				boolean declaration = s.startsWith("<!", lt) || s.startsWith("<?", lt);
				// A '<' not followed by a letter, e.g. "a < b" or "<3", is kept as literal text
				// and scanning resumes one character later.
				if (!declaration && (nameEnd == nameStart || !Character.isLetter(s.charAt(nameStart)))) {
					text("<");
					i = lt + 1;
					continue;
				}
				int gt = tagEnd(s, nameEnd);
				// A tag with no closing '>' runs to the end of the input.
				i = gt < 0 ? n : gt + 1;
				// Tags starting with <! or <?, such as a doctype, are skipped whole and add
				// nothing.
				if (declaration)
					continue;
				String name = s.substring(nameStart, nameEnd).toLowerCase(Locale.US);
				if (close) {
					// End tags only pop the stack; they never create elements.
					end(name);
					continue;
				}
				// Attributes come from the text between the name and '>'; start returns null for
				// html, head, body and names the DOM rejects.
				Element element = start(name, attributes(s.substring(nameEnd, gt < 0 ? n : gt)));
				// For script, style, title and textarea the content up to the first
				// case-insensitive '</name' becomes one text node, decoded only for title and
				// textarea. The element is then taken off the stack since its end tag is consumed
				// here; the remove has no effect for head elements, which are never pushed.
				if (element != null && TEXT_ONLY_ELEMENTS.contains(name)) {
					int endTag = indexOfIgnoreCase(s, "</" + name, i);
					String text = s.substring(i, endTag < 0 ? n : endTag);
					element.appendChild(document.createTextNode(RAW_TEXT_ELEMENTS.contains(name) ? text : decode(text)));
					open.remove(element);
					// Resumes after the '>' that follows the end tag; if either is missing,
					// parsing stops at the end of the input.
					int endGt = endTag < 0 ? -1 : s.indexOf('>', endTag);
					i = endGt < 0 ? n : endGt + 1;
				}
			}
		}

		Element current() {
			// Content with no open parent goes directly under body.
			return open.isEmpty() ? body : open.getLast();
		}

		Element start(String name, Map<String, String> attributes) {
			// html, head and body reuse the skeleton elements; a body tag also sets inBody, and
			// null keeps parse from treating them as text-only.
			if ("html".equals(name) || "head".equals(name) || "body".equals(name)) {
				Element element = "html".equals(name) ? html : "head".equals(name) ? head : body;
				setAttributes(element, attributes);
				inBody |= "body".equals(name);
				return null;
			}
			Element element;
			try {
				element = document.createElement(name);
			} catch (DOMException e) {
				return null;
			}
			setAttributes(element, attributes);
			if (!inBody && HEAD_ELEMENTS.contains(name)) {
				head.appendChild(element);
				return element;
			}
			inBody = true;
			// Implicit closes: a block start ends a p that is current, and a new li ends an li
			// that is current, as in "<li>a<li>b".
			if (CLOSE_P_ELEMENTS.contains(name) && "p".equals(current().getTagName()))
				open.removeLast();
			if ("li".equals(name) && "li".equals(current().getTagName()))
				open.removeLast();
			current().appendChild(element);
			if (!VOID_ELEMENTS.contains(name))
				open.add(element);
			return element;
		}

		void end(String name) {
			// Searches from the innermost open element; a match pops it and everything opened
			// inside it, e.g. "<div><b>x</div>" closes both b and div. With no match the end tag
			// is ignored.
			for (int k = open.size() - 1; k >= 0; k--) {
				if (open.get(k).getTagName().equals(name)) {
					while (open.size() > k)
						open.removeLast();
					return;
				}
			}
		}

		void text(String raw) {
			// Whitespace before any body content is dropped, so indentation between head tags adds
			// no text nodes.
			if (!inBody && raw.trim().length() == 0)
				return;
			inBody = true;
			current().appendChild(document.createTextNode(decode(raw)));
		}

		static void setAttributes(Element element, Map<String, String> attributes) {
			for (Map.Entry<String, String> attribute : attributes.entrySet()) {
				try {
					element.setAttribute(attribute.getKey(), attribute.getValue());
				} catch (DOMException e) {
					// 不合法的属性名，丢弃
				}
			}
		}

		static int indexOfIgnoreCase(String s, String part, int from) {
			// Returns -1 when part does not occur at or after from.
			for (int i = from; i + part.length() <= s.length(); i++) {
				if (s.regionMatches(true, i, part, 0, part.length()))
					return i;
			}
			return -1;
		}

		static int tagEnd(String s, int from) {
			// Skips over quoted values so a '>' inside quotes, as in title="a>b", does not end the
			// tag; an unclosed quote runs to the end and yields -1.
			char quote = 0;
			for (int i = from; i < s.length(); i++) {
				char c = s.charAt(i);
				if (quote != 0) {
					if (c == quote)
						quote = 0;
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '>') {
					return i;
				}
			}
			return -1;
		}

		static Map<String, String> attributes(String s) {
			Map<String, String> attributes = new LinkedHashMap<String, String>();
			int n = s.length();
			int i = 0;
			while (i < n) {
				// Whitespace and '/' between attributes are skipped, which also drops the slash of
				// a self-closing tag.
				if (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == '/') {
					i++;
					continue;
				}
				int start = i;
				while (i < n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '=')
					i++;
				String name = s.substring(start, i).toLowerCase(Locale.US);
				while (i < n && Character.isWhitespace(s.charAt(i)))
					i++;
				String value = "";
				// An attribute without '=' gets an empty value, e.g. disabled.
				if (i < n && s.charAt(i) == '=') {
					i++;
					while (i < n && Character.isWhitespace(s.charAt(i)))
						i++;
					if (i < n && (s.charAt(i) == '"' || s.charAt(i) == '\'')) {
						// A quoted value ends at the next matching quote or at the end of the
						// text; an unquoted value ends at whitespace.
						int end = s.indexOf(s.charAt(i), i + 1);
						if (end < 0)
							end = n;
						value = s.substring(i + 1, end);
						i = end + 1;
					} else {
						int valueStart = i;
						while (i < n && !Character.isWhitespace(s.charAt(i)))
							i++;
						value = s.substring(valueStart, i);
					}
				}
				// For duplicate names the first occurrence wins; the LinkedHashMap keeps source
				// order.
				if (!attributes.containsKey(name))
					attributes.put(name, decode(value));
			}
			return attributes;
		}
	}
}
