/*
 * Holds one paragraph as an ordered list of atoms, each text, comment, image or link, and renders
 * it two ways: toRawText joins only the text atoms, while toHtmlString feeds every atom through an
 * HtmlBuilder. Images are stored as an id only; their URL and size are looked up at render time in
 * the caller's imageInfoMap. A caller-owned Offset numbers the images and can be shared across
 * paragraphs so the count carries on between them.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.model.transform.HtmlBuilder;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 段落
 */
public class Paragraph extends ArrayList<ParagraphAtom> {

	public String toRawText() {
		StringBuilder sb = new StringBuilder();
		for (ParagraphAtom pa : this) {
			sb.append(pa.toRawText());
		}
		return sb.toString();
	}

	/**
	 * 添加图片
	 * 笔记：段落是一段文字或图片，
	 * 一段文章是一组段落。
	 * 例如：[pic]张三[pic]李四[pic]
	 * pic是段落添加进来的，张三、李四也是段落添加进来的。
	 * 张三、李四表示文字段落，pic表示图片段落。
	 */
	public Paragraph add(List<ImageInfo> imageList) {
		// Null or empty lists add nothing; each image goes through add(ImageInfo), so images
		// without an id are dropped.
		if (imageList != null && imageList.size() > 0) {
			for (ImageInfo ii : imageList) {
				add(ii);
			}
		}
		return this;
	}

	public Paragraph add(ImageInfo image) {
		// Only the id is stored; width and height come later from the map passed to toHtmlString.
		if (image != null && StringUtils.isNotBlank(image.getImageId())) {
			add(new ParagraphAtom(image.getImageId(), ParagraphAtom.TYPE_IMAGE));
		}
		return this;
	}

	private int getImageDrawWidth(int dividerWidthInDips, int widthPixels) {
		return ImageUtils.getImageDrawWidth(dividerWidthInDips, widthPixels);
	}

	public String toHtmlString(ArticleImageUrlBuilder imageUrlBuilder, HashMap<String, ImageInfo> imageInfoMap,
			ArrayList<String> imgUrls, Offset offset, float deviceCompatibleWidthInBlock) {
		HtmlBuilder html = new HtmlBuilder(100);
		for (ParagraphAtom pa : this) {
			switch (pa.getType()) {
			case ParagraphAtom.TYPE_TEXT:
				html.addText(pa.getText());
				break;
			case ParagraphAtom.TYPE_COMMENT:
				html.addComment(pa.getComment());
				break;
			case ParagraphAtom.TYPE_IMAGE:
				String imageId = pa.getText();
				ImageInfo image = imageInfoMap.get(imageId);
				if (image != null) {

					String url = imageUrlBuilder.getImageUrl(imageId, image);
					// The collected URL is the remote one, taken before any local-file
					// substitution below.
					if (imgUrls != null) {
						imgUrls.add(url);
					}

					if (imageUrlBuilder.getImageLocalDir() != null && url != null) {
						url = imageUrlBuilder.getLocalImageUrl(url);
					}

					// Block width is truncated to int, then ImageUtils turns it and the image's
					// own size into the display width and height.
					int targetImageWidth = (int) deviceCompatibleWidthInBlock;
					int drawWidth = getImageDrawWidth(targetImageWidth, image.getWidth());
					ImageUtils.ImageDrawInfo info = ImageUtils.fixWidthOptimizeDrawInfoForStart(image.getWidth(), image.getHeight(),
							drawWidth);
					int displayWidth = info.imageWidth;
					int displayHeight = info.imageHeight;
					html.addImage(url, displayWidth, displayHeight, offset.getOffset());
					// Advances only for images found in the map, so skipped ids leave no gap in
					// the numbering.
					offset.increase();
				}
				break;
			case ParagraphAtom.TYPE_LINK:
				String link = pa.getText();
				// Link text is expected as type|text|uri; e.g. "0|Call|12345" gives class "lnk
				// lnk-t0", href "tel:12345" and text "Call". Any other field count drops the atom.
				String[] fs = link.split("\\|");
				if (fs != null && fs.length == 3) {
					String type = fs[0];
					String textClazz = "lnk lnk-t" + type;
					String uri = fs[2];
					if (type.equalsIgnoreCase("0")) {
						uri = "tel:" + uri;
					} else {
						if (!ZhiyueUrl.nativeDomain().equals(ZhiyueUrl.domain())) {
							uri = uri.replace(ZhiyueUrl.nativeDomain(), ZhiyueUrl.domain());
						}
						uri = "local:" + uri;
					}
					String text = fs[1];
					html.addAnchor(textClazz, uri, text);
				}
				break;
			}
		}
		return html.toString();
	}

	public static class Offset {

		int offset;

		public Offset(int i) {
			offset = i;
		}

		public int getOffset() {
			return offset;
		}

		public void increase() {
			++offset;
		}

	}

}
