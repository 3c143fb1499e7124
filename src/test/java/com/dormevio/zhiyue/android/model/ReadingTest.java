/*
 * Loads column 1001 page by page, and one article, through the same calls the list and article
 * screens use, against the test server's seed data. The first test checks paging: three ids, then
 * two more, then the end of the column.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.manager.ClipManager;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardLink.ShowType;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;

/** Reading: a column's pages, newest first, and an article's body, as the list and article screens load them. */
public class ReadingTest extends ServerTestBase {

	@Test
	public void aColumnLoadsItsFirstPageThenTheNext() throws Exception {
		model.appStartup(null, false, false, false);
		ClipManager clips = model.getClipManager();
		CardLink link = clips.getNewRemote(model.getUserId(), "1001", ShowType.CARD, new ExcuteTrace(), null);
		assertEquals(Arrays.asList("a1", "a2", "a3"), link.articleIds());
		assertEquals("i1", link.getHeadLines().get(0).getItemId());

		// The next page adds two articles, a4 and a5, making five; after that noMore holds and
		// getMore returns -1.
		assertEquals(2, clips.getMore("1001", ShowType.CARD, new ExcuteTrace(), null));
		assertEquals(Arrays.asList("a1", "a2", "a3", "a4", "a5"), clips.getData("1001", null).articleIds());
		assertTrue(clips.getData("1001", null).noMore());
		assertEquals(-1, clips.getMore("1001", ShowType.CARD, new ExcuteTrace(), null));
	}

	@Test
	public void anArticleReadsItsBodyAndImages() throws Exception {
		ArticleInfoLoader loader = new ArticleInfoLoader(model);
		// Fetches the article JSON for a1, loads it and builds the Article with an HtmlParserImpl
		// of size 100 and the model's maximum image width.
		Article article = ArticleBuilder.make(loader.loadArticle(loader.getArticleJson("a1")), null,
				new HtmlParserImpl(100), model.getMaxArticleImageWidth());
		assertEquals("城南公园春季花展开幕", article.getTitle());
		assertTrue(article.getContent().getHtmlContent().contains("园内新增了三处郁金香花海"));
		assertEquals(640, article.getContent().getImages().get("img-a1").getWidth());
	}
}
