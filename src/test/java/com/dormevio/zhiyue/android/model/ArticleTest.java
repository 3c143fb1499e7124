/*
 * Checks article actions against the server by re-reading the article the way the article page
 * builds it. Likes, comments and their removal must show in the next read, and a search hit must
 * open as an issue.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleSearchResult;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleIssue;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;

public class ArticleTest extends ServerTestBase {

	/** An article as the article page gets it: its body, built for the page. */
	Article read(String articleId) throws Exception {
		ArticleInfoLoader loader = new ArticleInfoLoader(model);
		// The loader fetches the article JSON, and ArticleBuilder turns it into the page's
		// Article.
		return ArticleBuilder.make(loader.loadArticle(loader.getArticleJson(articleId)), null, new HtmlParserImpl(100),
				320);
	}

	String firstComment(String articleId) throws Exception {
		// This returns the text of the first item in the returned comment list.
		return model.getClipManager().getArticleComment(articleId, null, 0, null, 1, 1).getItems().get(0).getText();
	}

	@Test
	public void whatIsLikedAndCommentedIsWhatTheNextReadShows() throws Exception {
		Article article = read("a2");
		// The article starts out not liked by this user.
		assertEquals(0, article.getUserStat().getLiked());

		assertEquals(0, model.likeArticle(article, false));
		assertEquals(0, model.commentArticle("a2", null, "末班车真方便", false, "", "0").getCode());

		Article again = read("a2");
		// A single like and a single comment raise the counts to exactly 1. This relies on a2
		// starting with none of either.
		assertEquals(1, again.getUserStat().getLiked());
		assertEquals(1, again.getStat().getLikeCount());
		assertEquals(1, again.getStat().getCommentCount());
		assertEquals("末班车真方便", again.getComment().get(0).getText());
		assertEquals("末班车真方便", firstComment("a2"));

		// resetArticle returns 0 and undoes the like for the next read.
		assertEquals(0, model.resetArticle(again));
		assertEquals(0, read("a2").getUserStat().getLiked());
	}

	@Test
	public void aRemovedCommentIsGoneFromTheNextRead() throws Exception {
		model.commentArticle("a2", null, "说错了", false, "", "0");
		String id = model.getClipManager().getArticleComment("a2", null, 0, null, 1, 1).getItems().get(0).getId();

		assertEquals(0, model.userRemoveComment(id).getCode());
		// The count going back to 0 relies on this comment being a2's only one.
		assertEquals(0, read("a2").getStat().getCommentCount());
	}

	@Test
	public void searchFindsTheCollectionThatListsItsArticles() throws Exception {
		VoArticleSearchResult found = model.searchMoreArticles("合集", "0", "").getArticle();
		assertEquals(1, found.getCount());
		ArticleBvo collection = found.getItems().get(0).getArticle();
		// The hit's action must be 2 before its item id is opened as an issue.
		assertEquals(2, collection.getAction());

		ArticleIssue issue = model.getIssue(collection.getItemId());
		// The issue lists its articles in this order.
		assertEquals("城南公园春季花展开幕", issue.getItems().get(0).getTitle());
		assertEquals("老街美食地图更新", issue.getItems().get(1).getTitle());
	}
}
