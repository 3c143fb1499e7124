/*
 * Fetches raw JSON from the running test server over HTTP and parses it with MetaParser, checking
 * the beans against the seed data. Tokens come straight from the server state through signIn, so
 * no login request is made.
 */
package com.dormevio.zhiyue.android.model.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ServerTestBase;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** The replacement server's answers, parsed by MetaParser into the app's beans, read back what the seed holds. */
public class ServerAnswersParseTest extends ServerTestBase {

	final MetaParser parser = new MetaParser(new JsonParser());

	/**
	 * Sends a GET to the server's host, adds the token header only when a token is given, and
	 * returns the body decoded as UTF-8; getInputStream throws on an error status, which fails the
	 * test.
	 */
	String get(String pathAndQuery, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + ZhiyueServer.host() + "/" + pathAndQuery).openConnection();
		if (token != null)
			c.setRequestProperty("token", token);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	String signIn(String userId) {
		// Signs the seed user in directly on the server state and returns the token that get then
		// sends.
		return ZhiyueServer.state().signIn(ZhiyueServer.state().user(userId));
	}

	@Test
	public void startupAndUser() throws Exception {
		AppStartup startup = parser.toAppStartup(get("api/app/startup", signIn("u1")));
		assertEquals(100001, startup.getBuildParam().getId());
		assertEquals("1", startup.getBuildParam().getRuntime().get("order"));
		// Columns are checked by position: the fourth is the contrib column, the fifth is a shop,
		// and the second carries the 本地 tag.
		assertEquals(ClipMeta.ColumnType.contrib, startup.getColumns().get(3).getColumnType());
		assertTrue(startup.getColumns().get(4).isShop());
		assertEquals("本地", startup.getColumns().get(1).getTags().get(0).getName());
		assertEquals(800, startup.getResources().getSplashHeight());
		assertEquals("i1", startup.getResources().getHl().get(0).getItemId());

		VoUserMe me = parser.toUserMe(get("api/user/me", signIn("u1")));
		assertEquals("小悦", me.getName());
		assertEquals(120, me.getScore().getScore());
		assertTrue(me.getVendors().get(0).isBinded());
		// The user from api/user/me must be the same one that startup returned.
		assertEquals(me.getUserId(), startup.getUser().getUserId());
	}

	@Test
	public void clipItemsAndArticleDetail() throws Exception {
		// No token is sent for the column page; next is "3", the offset after the first three
		// articles.
		ClipItemPage page = parser.toClipItems(get("api/clip/items?clipId=1001&offset=0", null));
		assertEquals("3", page.getNext());
		assertEquals("首页", page.getClip().getName());
		assertEquals("城南公园春季花展开幕", page.getArticles().get(0).getTitle());
		assertEquals(360, page.getArticles().get(0).getImages().get(0).getHeight());

		VoArticleDetail article = parser.toArticleDetail(get("api/article/body?articleId=a3", signIn("u1")));
		assertEquals("吃在城南", article.getSource().getName());
		assertEquals("小悦", article.getNoteUser().getName());
		assertEquals(2, article.getStat().getLikes());
		assertEquals(1, article.getLike());
		assertEquals("欢迎来小馆尝尝", article.getComments().get(0).getText());
		assertTrue(article.getContent().contains("老街新开了五家小店"));
	}
}
