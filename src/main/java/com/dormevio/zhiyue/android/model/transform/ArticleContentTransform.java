/*
 * Turns article content into page HTML in one of two ways. Paragraph content is rendered paragraph
 * by paragraph through each Paragraph, collecting remote image URLs along the way. HTML content
 * has its img tags rewritten and is then wrapped with the stylesheet and theme. Image URLs, local
 * file names and local URLs come from the ArticleImageUrlBuilder base. getImageId maps a URL back
 * to the id used as a key in the content's images map.
 */
package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.utils.MD5String;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文章内容转为文章页的 HTML。图片先显示占位图，页面载入后由文章页把图片下载到
 * imageLocalDir（文件名同 getLocalImageFileName），再按 real_src（本地地址的 MD5）换上
 */
public class ArticleContentTransform extends ArticleImageUrlBuilder {

	/**
	 * Matches a whole img tag; SRC then looks for a double-quoted src attribute inside that tag.
	 */
	static final Pattern IMG = Pattern.compile("<img\\b[^>]*>");
	static final Pattern SRC = Pattern.compile("\\ssrc=\"([^\"]*)\"");

	final String cssFile;
	final String theme;

	/**
	 * @param cssFile 文章样式表的本地文件（ZhiyueModel.getCssFileName()）
	 * @param theme   主题名（AppParams.theme()）
	 */
	public ArticleContentTransform(int width, int height, String imageLocalDir, String cssFile, String theme) {
		super(width, height, imageLocalDir);
		this.cssFile = cssFile;
		this.theme = theme;
	}

	/**
	 * 由图片地址取图片 id（genImageUrl0 的反过程）
	 */
	public static String getImageId(String imageUrl) {
		if (imageUrl == null)
			return null;
		String rest = imageUrl;
		if (rest.startsWith(ZhiyueUrl.nativeImgUrl())) {
			rest = rest.substring(ZhiyueUrl.nativeImgUrl().length());
			int slash = rest.indexOf('/');
			return slash < 0 ? rest : rest.substring(0, slash);
		}
		int query = rest.indexOf('?');
		if (query >= 0)
			rest = rest.substring(0, query);
		return rest.substring(rest.lastIndexOf('/') + 1);
	}

	public String getLocalImageFileName(ImageInfo imageInfo) {
		return getLocalImageFileName(getImageUrl(imageInfo.getImageId(), imageInfo));
	}

	/**
	 * Images whose URL comes back null are skipped, so the result can be shorter than the input.
	 */
	public List<String> genRemoteImageUrls(List<ImageInfo> imageInfos) {
		List<String> urls = new ArrayList<String>();
		if (imageInfos != null) {
			for (ImageInfo imageInfo : imageInfos) {
				String url = getImageUrl(imageInfo.getImageId(), imageInfo);
				if (url != null)
					urls.add(url);
			}
		}
		return urls;
	}

	/**
	 * 分段的文章转为 HTML，图片的远程地址依次加入 imageUrls
	 *
	 * @param width 正文宽度（dip）
	 */
	public String transform(ArticleContent content, List<String> imageUrls, int width) {
		HtmlBuilder html = new HtmlBuilder(content.getLength());
		html.beginCssFile(cssFileUrl(), theme);
		List<Paragraph> paragraphs = content.getParagraphList();
		if (paragraphs != null) {
			ArrayList<String> urls = new ArrayList<String>();
			// One offset object is shared across all paragraphs and passed to each toHtmlString
			// call in turn.
			Paragraph.Offset offset = new Paragraph.Offset(0);
			for (Paragraph paragraph : paragraphs) {
				html.beginParagraph();
				html.addHtmlText(paragraph.toHtmlString(this, content.getImages(), urls, offset, width));
				html.endParagrph();
			}
			// URLs are gathered in a local list and appended only at the end, so imageUrls may be
			// null.
			if (imageUrls != null)
				imageUrls.addAll(urls);
		}
		html.end();
		return html.toString();
	}

	/**
	 * HTML 文章加上样式表和脚本；认得出的图片加上 real_src，并链到看图页
	 */
	public String transformHtml(ArticleContent content) {
		String html = content.getHtmlContent() == null ? "" : content.getHtmlContent();
		HashMap<String, ImageInfo> images = content.getImages();
		Matcher img = IMG.matcher(html);
		StringBuffer sb = new StringBuffer(html.length() + 256);
		while (img.find()) {
			String tag = img.group();
			Matcher src = SRC.matcher(tag);
			String imageId = src.find() ? getImageId(src.group(1)) : null;
			// The tag is kept unchanged when it has no src, when the map is null, or when the id
			// is not in the map.
			ImageInfo imageInfo = images == null || imageId == null ? null : images.get(imageId);
			if (imageInfo != null) {
				String localUrl = getLocalImageUrl(getImageUrl(imageId, imageInfo));
				// real_src holds the MD5 of the local URL; with no local URL the attribute is left
				// out.
				String realSrc = localUrl == null ? "" : " real_src=\"" + MD5String.getMD5(localUrl) + "\"";
				// Rebuilds the tag with real_src right after "<img" and wraps it in a link to the
				// image viewer URL for this id.
				tag = "<a href=\"" + ZhiyueUrl.viewImageUrlBase() + imageId + "\"><img" + realSrc
						+ tag.substring("<img".length()) + "</a>";
			}
			// quoteReplacement stops any $ or backslash in the tag from being read as a group
			// reference.
			img.appendReplacement(sb, Matcher.quoteReplacement(tag));
		}
		img.appendTail(sb);
		HtmlBuilder builder = new HtmlBuilder(sb.length());
		builder.appendHtmlCssAndScript(sb.toString(), cssFileUrl(), theme);
		return builder.toString();
	}

	private String cssFileUrl() {
		if (cssFile == null || cssFile.contains("://"))
			return cssFile;
		return "file://" + cssFile;
	}
}
