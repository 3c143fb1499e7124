/*
 * Screen tests for an article collection found by searching "合集". openCollection starts the search
 * screen, submits the query, opens the first result and waits until the collection lists at least
 * two rows. One test taps row 1 and checks the title of the article that opens. The other empties
 * the imageIds of article a9 before opening and checks the collection's headline and its count of
 * two articles.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.SearchResultActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class ArticleCollectScreenTest extends AppScreenTestBase {

	/** Searches for the collection and opens it from the results, until its articles are listed. */
	ArticleCollectActivity openCollection() throws Exception {
		main.startActivity(new Intent(main, SearchResultActivity.class));
		SearchResultActivity search = next(main);
		((EditText) search.findViewById(R.id.search_text)).setText("合集");
		search.btnActionHeaderRight0(null);
		ListView results = (ListView) search.findViewById(R.id.list);
		waitUntil(() -> results.getChildCount() > 0);
		results.performItemClick(results.getChildAt(0), 0, 0);

		ArticleCollectActivity collection = next(search);
		ListView articles = (ListView) collection.findViewById(R.id.article_list);
		// Waits for at least two rows, so row 1, which the first test taps, exists.
		waitUntil(() -> articles.getChildCount() > 1);
		return collection;
	}

	@Test
	public void anArticleTappedInACollectionOpens() throws Exception {
		ArticleCollectActivity collection = openCollection();
		ListView articles = (ListView) collection.findViewById(R.id.article_list);
		tap(articles.getChildAt(1).findViewById(R.id.collect_item_img));

		ArticleActivity article = next(collection);
		assertEquals("城南公园春季花展开幕", ((TextView) article.findViewById(R.id.article_title_field)).getText().toString());
	}

	@Test
	public void aCollectionWithoutAPictureShowsItsTitleAndArticleCount() throws Exception {
		// Empties a9's image list on the server before the collection loads, so it is shown
		// without a picture.
		ZhiyueServer.state().find("articles", "id", "a9").putArray("imageIds");
		ArticleCollectActivity collection = openCollection();
		assertEquals("城南周末去哪儿合集", text(collection, R.id.headline_title));
		assertEquals("共2篇", text(collection, R.id.article_item_count));
	}
}
