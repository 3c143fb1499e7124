/*
 * Follows three ways an article reaches a column: an admin publishing directly, an admin
 * publishing a community contribution, and a contribution sent to a column that accepts posts.
 * Each test fills in the form and submits it with the header's right button. It then waits until
 * the test server's state holds an article with that title, and reopens the 新闻 column through the
 * menu to see it listed. seed logs the admin in before the app starts, so every test here runs
 * signed in as that account.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.see;
import static com.dormevio.zhiyue.android.Screens.tap;
import static com.dormevio.zhiyue.android.Screens.tapMenu;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.webkit.WebView;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class PublishTest extends AppScreenTestBase {

	@Override
	protected void seed() throws Exception {
		// the admin is signed in when the app starts
		((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel().login("13800000002", "654321", null, false, false);
	}

	@Test
	public void anAdminPublishesToTheColumnHeChooses() throws Exception {
		main.findViewById(R.id.menu_btn_post).performClick();
		PublishActivity publish = next(main);
		Spinner columns = (Spinner) publish.findViewById(R.id.post_clip);
		List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < columns.getCount(); i++)
			listed.add(columns.getItemAtPosition(i));
		// The spinner starts with a placeholder, so column names begin at position 1.
		assertEquals(List.of("请选择栏目", "首页", "新闻", "图集", "论坛"), listed);

		// Position 2 is 新闻 in the list checked above.
		columns.setSelection(2);
		((EditText) publish.findViewById(R.id.post_title)).setText("城西公园新建儿童乐园");
		((EditText) publish.findViewById(R.id.post_content)).setText("乐园下月开放。");
		publish.findViewById(R.id.btn_header_right_0).performClick();
		// Publishing is asynchronous, so the test waits on the server's state rather than on the
		// screen.
		waitUntil(() -> ZhiyueServer.state().find("articles", "title", "城西公园新建儿童乐园") != null);

		tapMenu(main, "新闻");
		waitUntil(() -> StartApp.texts(main).contains("城西公园新建儿童乐园"));
		assertTrue(StartApp.texts(main).toString(), StartApp.texts(main).contains("城西公园新建儿童乐园"));
	}

	@Test
	public void aConfirmedPostShowsItsPictureInItsArticle() throws Exception {
		// Gives contribution ct1 an image on the server before the community screen loads it.
		ZhiyueServer.state().find("contribs", "id", "ct1").putArray("imageIds").add("img-s1");
		tapMenu(main, "社区");
		Activity community = next(main);
		see(community, "小馆周末上新菜，欢迎街坊来尝");
		community.findViewById(R.id.btn_more).performClick();
		// Tapping 发布 in the contribution's menu dialog opens the publish form for it.
		tap(ShadowDialog.getLatestDialog(), "发布");
		PublishActivity publish = next(community);
		((Spinner) publish.findViewById(R.id.post_clip)).setSelection(2);
		((EditText) publish.findViewById(R.id.post_title)).setText("小馆上新菜");
		publish.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil(() -> ZhiyueServer.state().find("articles", "title", "小馆上新菜") != null);

		tapMenu(main, "新闻");
		tap(main, "小馆上新菜");
		WebView page = (WebView) next(main).findViewById(R.id.article_content_field);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// The page HTML must contain a real img tag and no leftover [image= marker, which shows
		// the contribution's image id became a picture.
		assertTrue(html, html.contains("<img") && !html.contains("[image="));
	}

	@Test
	public void aContributionToAColumnIsListedInIt() throws Exception {
		tapMenu(main, "新闻");
		// The header post button is shown only for a column that takes contributions.
		waitUntil(() -> main.findViewById(R.id.btn_header_post).isShown());
		assertTrue("新闻 takes contributions", main.findViewById(R.id.btn_header_post).isShown());
		tap(main.findViewById(R.id.btn_header_post));
		TougaoActivity contribution = next(main);
		assertEquals("投稿", ((TextView) contribution.findViewById(R.id.header_title)).getText().toString());
		((EditText) contribution.findViewById(R.id.post_title)).setText("老街口新开了修鞋铺");
		((EditText) contribution.findViewById(R.id.post_content)).setText("就在公交站旁边。");
		// Submits the contribution; the wait below checks that the server then holds it as an
		// article.
		contribution.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil(() -> ZhiyueServer.state().find("articles", "title", "老街口新开了修鞋铺") != null);

		tapMenu(main, "新闻");
		see(main, "老街口新开了修鞋铺");
	}
}
