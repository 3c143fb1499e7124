/*
 * Checks how ArticleContentTransform turns article content into page HTML: raw text with image
 * markers, parsed HTML with images, and image ids recovered from image URLs. The page refers to
 * each image by the MD5 key that localMd5 computes, while the remote URLs are collected
 * separately.
 */
package com.dormevio.zhiyue.android.model.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.utils.MD5String;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArticleContentTransformTest {

	final ArticleContentTransform transform = new ArticleContentTransform(320, 480, "/data/images", "/data/css/article.css",
			"grey_st01");

	/**
	 * Builds a map holding one 640 by 360 image under the given id.
	 */
	static HashMap<String, ImageInfo> images(String imageId) {
		ImageInfo image = new ImageInfo();
		image.setImageId(imageId);
		image.setWidth(640);
		image.setHeight(360);
		HashMap<String, ImageInfo> images = new HashMap<String, ImageInfo>();
		images.put(imageId, image);
		return images;
	}

	/** The article page swaps in an image where real_src is the MD5 of "file://" + the file the loader wrote. */
	String localMd5(String url) {
		// The key the page uses for an image, derived from its URL by way of the local file name.
		return MD5String.getMD5("file://" + transform.getLocalImageFileName(url));
	}

	@Test
	public void rawArticleListsItsImagesAndMarksThemForTheLocalFiles() {
		HashMap<String, ImageInfo> images = images("img-a1");
		ArticleContent content = new ArticleContent(20, ArticleContent.Type.RAW_WITH_IMAGE, "", "", images,
				ArticleCommonTransform.split("花展开幕\n[image=img-a1]"), new ArrayList<ImageInfo>(images.values()));
		List<String> imageUrls = new ArrayList<String>();
		// imageUrls is filled with the remote URL of each image met, here only img-a1's.
		String html = transform.transform(content, imageUrls, 300);

		String url = transform.getImageUrl("img-a1", images.get("img-a1"));
		assertEquals(Arrays.asList(url), imageUrls);
		assertTrue(html, html.contains("<p>花展开幕</p>"));
		assertTrue(html, html.contains("real_src = \"" + localMd5(url) + "\""));
		assertTrue(html, html.contains("href=\"file:///data/css/article.css\""));
	}

	@Test
	public void htmlArticleImagesOpenTheViewerAndWaitForTheLocalFiles() throws Exception {
		HashMap<String, ImageInfo> images = images("img-a1");
		HtmlParserImpl parser = new HtmlParserImpl(100);
		// The markup is rebuilt through HtmlParserImpl first, and the length of that rebuilt
		// string is passed as the content size.
		String built = parser.documentToHtmlString(parser.build("<div><p>园内<img src=\"img-a1\"/></div>").getDocument());
		ArticleContent content = new ArticleContent(built.length(), ArticleContent.Type.HTML, "", "", images, built,
				new ArrayList<ImageInfo>(images.values()));

		String html = transform.transformHtml(content);

		String url = transform.getImageUrl("img-a1", images.get("img-a1"));
		// Each image is wrapped in a link to the image viewer URL for its id, and real_src holds
		// the local MD5 key.
		assertTrue(html, html.contains("<a href=\"" + ZhiyueUrl.viewImageUrlBase() + "img-a1\"><img real_src=\""
				+ localMd5(url) + "\""));
		assertEquals(transform.genRemoteImageUrls(content.getImageInfos()), Arrays.asList(url));
		assertTrue(html, html.contains("<body class='t7-grey_st01 new-bg'>"));
	}

	@Test
	public void imageIdsComeBackFromBothImageHosts() {
		// getImageId must recover the id from URLs made by genImageUrl0, including an id with @ in
		// it, and must leave a bare id unchanged.
		assertEquals("img-a1", ArticleContentTransform.getImageId(ZhiyueUrl.genImageUrl0("img-a1", 320, 180)));
		assertEquals("u1@qq", ArticleContentTransform.getImageId(ZhiyueUrl.genImageUrl0("u1@qq", 40, 40)));
		assertEquals("img-a1", ArticleContentTransform.getImageId("img-a1"));
	}
}
