/*
 * Robolectric tests that drive the article screens against a local ZhiyueServer. Before each test
 * the server starts, the app launches and the user signs in; after each test the server stops.
 * open builds an article the way the lists do (loader, ArticleBuilder, CardMetaAtom,
 * ArticleActivityFactory) and then builds whichever activity the factory asked for. show builds
 * the activity of any recorded Intent. waitUntil lets background responses land by draining the
 * main looper. The tests cover likes and comments, a failed post, in-site links, forum replies,
 * search, galleries, the image viewer and browser, and font size.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.Screens;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.view.activity.ClipSearchActivity;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {

	Activity main;

	@Before
	public void start() throws Exception {
		StartApp.serve();
		main = StartApp.launch(30000);
		((ZhiyueApplication) main.getApplication()).getZhiyueModel().login("13800000001", "123456", null, false, false);
	}

	@After
	public void stop() {
		ZhiyueServer.stop();
	}

	interface Condition {
		boolean holds();
	}

	/**
	 * Polls at most 200 times with 25 ms pauses, about 5 s in all, idling the main looper each
	 * time so posted callbacks run. It never fails by itself: the following assertions catch a
	 * timeout. The last idle runs pending work once more after the loop ends.
	 */
	static void waitUntil(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens an article as the lists do, through the factory, and shows the screen it starts. */
	<T extends Activity> T open(String articleId, ArticleActivityFactory.ShowType showType) throws Exception {
		ZhiyueApplication app = (ZhiyueApplication) main.getApplication();
		ArticleInfoLoader loader = new ArticleInfoLoader(app.getZhiyueModel());
		Article article = ArticleBuilder.make(loader.loadArticle(loader.getArticleJson(articleId)), null,
				app.getHtmlParserImpl(), 320);
		CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.ARTICLE);
		// Under Robolectric startForResult only records the intent; the next line reads it and
		// builds the screen.
		ArticleActivityFactory.startForResult(main, article.getTitle(), atom, true, true, false, true, false, true,
				article.getAction(), showType, 7);
		// getNextStartedActivity takes the recorded intent off the queue, so each started screen
		// can be shown only once.
		return show(shadowOf(main).getNextStartedActivity());
	}

	<T extends Activity> T show(Intent started) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so the screen is ready to be
		// clicked.
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	static void post(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.text)).setText(text);
		screen.findViewById(R.id.post_comment).performClick();
	}

	@Test
	public void anArticleLikedAndCommentedOnReturnsItsComments() throws Exception {
		final ArticleActivity page = open("a2", ArticleActivityFactory.ShowType.NORMAL);
		assertEquals("地铁五号线周末延长运营", ((TextView) page.findViewById(R.id.article_title_field)).getText().toString());
		final TextView likes = (TextView) page.findViewById(R.id.like_num);
		page.findViewById(R.id.btn_article_like_container).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				// The like count stays empty until the like response arrives.
				return likes.getText().length() > 0;
			}
		});
		assertEquals("1", likes.getText().toString());

		page.findViewById(R.id.btn_article_comment_container).performClick();
		// Results do not pass between separately built activities, so the comment screen is built
		// from the recorded intent and its result is later handed back to the page with
		// receiveResult.
		ShadowActivity.IntentForResult toComments = shadowOf(page).getNextStartedActivityForResult();
		final CommentActivity comments = show(toComments.intent);
		post(comments, "末班车真方便");
		waitUntil(new Condition() {
			public boolean holds() {
				return commentCount(comments) == 1;
			}
		});
		// The comment screen finishes first, so its result code and intent are final before they
		// are delivered.
		comments.finish();
		shadowOf(page).receiveResult(toComments.intent, shadowOf(comments).getResultCode(),
				shadowOf(comments).getResultIntent());

		page.finish();
		assertEquals(ArticleActivityFrame.COMMENTED, shadowOf(page).getResultCode());
		// The result intent carries only a long key; the comment list is looked up in ZhiyueBundle
		// under it.
		List<?> returned = (List<?>) ZhiyueBundle.getInstance().peek(
				shadowOf(page).getResultIntent().getLongExtra(ArticleActivityFrame.BUNDLE_COMMENT_LIST, 0));
		assertEquals("末班车真方便", ((ArticleComment) returned.get(0)).getText());
	}

	static int commentCount(CommentActivity comments) {
		ListView list = ((LoadMoreListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
		// The adapter count includes header and footer views, so they are subtracted; for example,
		// 3 items with one header and one footer give 1 comment.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	@Test
	public void aCommentThatFailsToPostChangesNothing() throws Exception {
		ArticleActivity page = open("a2", ArticleActivityFactory.ShowType.NORMAL);
		page.findViewById(R.id.btn_article_comment_container).performClick();
		CommentActivity comments = show(shadowOf(page).getNextStartedActivityForResult().intent);

		// Stopping the server before posting makes the comment request fail.
		ZhiyueServer.stop();
		post(comments, "发不出去");
		waitUntil(new Condition() {
			public boolean holds() {
				// The condition never holds, so waitUntil runs its full time and gives the failed
				// request time to finish.
				return false;
			}
		});
		comments.finish();
		// No comment was posted, so the screen must not report a result.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(comments).getResultCode());
	}

	@Test
	public void aLinkToTheSiteItselfKeepsTheArticleOpen() throws Exception {
		// Replaces a2's content with a paragraph and a link to "/" before the article is loaded.
		ZhiyueServer.state().find("articles", "id", "a2").put("content",
				"<div><p>本周末起，地铁五号线末班车延后至零点。</p><p><a href=\"/\">知悦首页</a></p></div>");
		ArticleActivity page = open("a2", ArticleActivityFactory.ShowType.NORMAL);
		WebView content = (WebView) page.findViewById(R.id.article_content_field);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(content).getLastLoadDataWithBaseURL();
		assertTrue(loaded.data, loaded.data.contains("<a href=\"/\">知悦首页</a>"));

		// Resolves "/" against the base URL the page was loaded with, which gives the link the
		// content holds.
		String link = URI.create(loaded.baseUrl).resolve("/").toString();
		// false means the WebView loads the link itself rather than leaving the article.
		assertFalse(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
		assertFalse(page.isFinishing());
	}

	@Test
	public void aForumReplyIsReturnedWithTheRepliesList() throws Exception {
		final ArticleForumNewActivity post = open("a2", ArticleActivityFactory.ShowType.FORUM);
		post(post, "同问");
		waitUntil(new Condition() {
			public boolean holds() {
				return post.forumPostController.getComments().size() == 1;
			}
		});
		post.finish();
		assertEquals(ArticleActivityFrame.COMMENTED, shadowOf(post).getResultCode());
		List<?> returned = (List<?>) ZhiyueBundle.getInstance().peek(
				shadowOf(post).getResultIntent().getLongExtra(ArticleActivityFrame.BUNDLE_COMMENT_LIST, 0));
		assertEquals("同问", ((ArticleComment) returned.get(0)).getText());
	}

	static Condition hasItems(final ListView list, final int count) {
		return new Condition() {
			public boolean holds() {
				// Uses at least rather than exactly, since the list may hold rows beyond the ones
				// awaited; the collection test awaits 3 but keeps only the ArticleBvo items.
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		};
	}

	@Test
	public void searchOpensTheCollectionThatListsItsArticles() throws Exception {
		SearchResultActivity search = show(new Intent(main, SearchResultActivity.class));
		((EditText) search.findViewById(R.id.search_text)).setText("合集");
		search.btnActionHeaderRight0(null);
		ListView results = (ListView) search.findViewById(R.id.list);
		waitUntil(hasItems(results, 1));
		results.performItemClick(results.getChildAt(0), 0, 0);

		ArticleCollectActivity collection = show(shadowOf(search).getNextStartedActivity());
		ListView articles = (ListView) collection.findViewById(R.id.article_list);
		waitUntil(hasItems(articles, 3));
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < articles.getAdapter().getCount(); i++) {
			// Rows that are not ArticleBvo are skipped, so only article titles are compared.
			if (articles.getAdapter().getItem(i) instanceof ArticleBvo)
				titles.add(((ArticleBvo) articles.getAdapter().getItem(i)).getTitle());
		}
		assertEquals(Arrays.asList("城南公园春季花展开幕", "老街美食地图更新"), titles);
	}

	@Test
	public void aSearchFromTheMenuListsThisAppsArticlesUnderTheirColumns() throws Exception {
		Screens.tapMenu(main, "搜索");
		SearchResultActivity search = Screens.next(main);
		((EditText) search.findViewById(R.id.search_text)).setText("城");
		Screens.tap(search.findViewById(R.id.btn_header_right_0));
		Screens.see(search, "城东新建一所小学");
		assertTrue(StartApp.texts(search).contains("新闻"));
		// An article that also contains "城" must not be listed by this search.
		assertFalse(StartApp.texts(search).contains("城南夜市本周开张"));
	}

	@Test
	public void aColumnSearchLooksOnlyInItsColumn() throws Exception {
		// Starts a search limited to column 1001, in which "合集" finds nothing.
		ClipSearchActivity.start(main, "1001", ClipSearchActivity.ClipSearchType.ARTICLE);
		ClipSearchActivity search = show(shadowOf(main).getNextStartedActivity());
		((EditText) search.findViewById(R.id.search_text)).setText("合集");
		search.btnActionHeaderRight0(null);
		final TextView hint = (TextView) search.findViewById(R.id.mis_search);
		waitUntil(new Condition() {
			public boolean holds() {
				return hint.isShown();
			}
		});
		assertEquals("没有找到相关内容", hint.getText().toString());
	}

	@Test
	public void aGalleryOpensItsPicturesOneByOne() throws Exception {
		PhotoGalleryActivity gallery = open("a1", ArticleActivityFactory.ShowType.GALLERY);
		GridView grid = (GridView) gallery.findViewById(R.id.grid);
		// Clicks a view built by the adapter rather than a laid-out child of the grid.
		grid.getAdapter().getView(0, null, grid).performClick();

		ArticleGallaryActivity pictures = show(shadowOf(gallery).getNextStartedActivity());
		// "1 / 1" is the position and total of the gallery's pictures.
		assertEquals("1 / 1", ((TextView) pictures.findViewById(R.id.header_title)).getText().toString());
	}

	@Test
	public void anImageOpensInTheViewerAndALinkInTheBrowser() throws Exception {
		// Both addresses point at the local server so the viewer and the browser load from it.
		ImgViewerActivityFactory.start(main, "http://" + ZhiyueServer.host() + "/img-a1", "a1", "花展", "", true);
		Activity viewer = show(shadowOf(main).getNextStartedActivity());
		assertEquals("1", ((TextView) viewer.findViewById(R.id.num_total)).getText().toString());

		InternalBrowserFactory.start(main, "http://" + ZhiyueServer.host() + "/", "花展");
		Activity browser = show(shadowOf(main).getNextStartedActivity());
		assertEquals("花展", ((TextView) browser.findViewById(R.id.header_title)).getText().toString());
	}

	@Test
	public void aLargerFontIsKeptForTheArticlePages() throws Exception {
		ArticleActivity page = open("a1", ArticleActivityFactory.ShowType.NORMAL);
		page.findViewById(R.id.btn_header_fontsize).performClick();
		// The font size dialog is the latest one shown after the header button is clicked.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_fontsize_large).performClick();

		assertEquals(WebSettings.TextSize.LARGER, ((ZhiyueApplication) page.getApplication()).getArticleFontSize());
	}

	@Test
	public void theChosenFontSizeIsMarkedInTheDialogOfItsOwnPage() throws Exception {
		ArticleActivity first = open("a1", ArticleActivityFactory.ShowType.NORMAL);
		// A second article page opens on top, so the font size is then changed on a page that is
		// not the newest.
		open("a2", ArticleActivityFactory.ShowType.NORMAL);
		first.findViewById(R.id.btn_header_fontsize).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_fontsize_large).performClick();

		first.findViewById(R.id.btn_header_fontsize).performClick();
		// Reads the button of the dialog captured at the first opening; after reopening on the
		// same page, the large button should carry the pressed shape.
		assertEquals(R.drawable.shape_style0_pressed,
				shadowOf(dialog.findViewById(R.id.btn_fontsize_large).getBackground()).getCreatedFromResId());
	}
}
