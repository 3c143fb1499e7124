/*
 * Checks HtmlParserImpl on loose HTML: rebuilding a whole document, marking and summarizing the
 * content div, finding a video's source and poster, and splitting raw article text into atoms. The
 * parser is built with size 12, which bounds the summary length.
 */
package com.dormevio.zhiyue.android.model.transform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Paragraph;
import com.dormevio.zhiyue.android.model.meta.article.ParagraphAtom;
import com.dormevio.zhiyue.android.model.meta.article.VideoHint;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlParserImplTest {

	final HtmlParserImpl parser = new HtmlParserImpl(12);

	@Test
	public void looseHtmlIsReadAndWrittenBackWhole() throws Exception {
		HtmlDocumentReader reader = parser.build("<title>a &amp; b</title><div class=wrap><p>一<b>二</b> &lt;3"
				+ "<p>三<br><script>if (a<b) go();</script></i></div>");
		// The title moves into head, the body is wrapped, the class value is quoted, the open p is
		// closed before the next one, the stray closing i is dropped, and the script body keeps
		// its raw <.
		assertEquals("<html><head><title>a &amp; b</title></head><body><div class=\"wrap\"><p>一<b>二</b> &lt;3</p>"
				+ "<p>三<br><script>if (a<b) go();</script></p></div></body></html>",
				parser.documentToHtmlString(reader.getDocument()));
	}

	@Test
	public void contentDivIsMarkedAndSummarizedOnce() throws Exception {
		HtmlDocumentReader reader = parser.build("<div class=\"wrap\"><div class=\"content\">春季花展今天开幕，展期一个月。</div></div>");
		parser.setContentId(reader.getNodeList());

		// setContentId gives the inner div, the second div in document order, the id content.
		assertEquals("content", reader.getDocument().getElementsByTagName("div").item(1).getAttributes()
				.getNamedItem("id").getNodeValue());
		// With size 12 the summary keeps the first twelve characters, 春季花展今天开幕，展期一, and appends
		// three dots.
		assertEquals("春季花展今天开幕，展期一...",
				new ArticleAbstractTransform(parser.getSize(), parser).transform(reader.getNodeList()));
	}

	@Test
	public void videoTakesItsSourceAndItsPosterImage() throws Exception {
		ImageInfo poster = new ImageInfo();
		poster.setImageId("img-v");
		poster.setWidth(640);
		poster.setHeight(360);
		HashMap<String, ImageInfo> images = new HashMap<String, ImageInfo>();
		images.put("img-v", poster);

		List<VideoHint> hints = parser.extractVideoImage(
				parser.build("<video poster=\"img-v\"><source src=\"http://v/1.mp4\"></video>"), images, 320);

		assertEquals("http://v/1.mp4", hints.get(0).getSrc());
		assertEquals("img-v", hints.get(0).getImageId());
	}

	@Test
	public void rawContentSplitsIntoTextImageAndLinkAtoms() {
		// A blank line splits the text into two paragraphs; in the first the image atom comes
		// second, after the text 看, and the link atom keeps its text after link=.
		List<Paragraph> paragraphs = ArticleCommonTransform.split("看[image=img-a1]花\n\n[link=0|电话|12345]");

		assertEquals(2, paragraphs.size());
		assertEquals(ParagraphAtom.TYPE_IMAGE, paragraphs.get(0).get(1).getType());
		assertEquals("img-a1", paragraphs.get(0).get(1).getText());
		assertEquals(ParagraphAtom.TYPE_LINK, paragraphs.get(1).get(0).getType());
		assertEquals("0|电话|12345", paragraphs.get(1).get(0).getText());
	}
}
