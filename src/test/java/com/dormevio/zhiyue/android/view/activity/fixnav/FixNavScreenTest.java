package com.dormevio.zhiyue.android.view.activity.fixnav;

import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.Screens;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The fixed bottom tabs: each tab a user taps opens its page. */
@RunWith(RobolectricTestRunner.class)
public class FixNavScreenTest {

	@Before
	public void startServer() throws Exception {
		StartApp.serve();
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	/** Starts the app with fixed tabs of the given kind (hnav), the columns given (id, tab text) in that order. */
	static Activity startWithTabs(String hnav, String... columnTabs) throws Exception {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam").get("runtime")).put("hnav", hnav);
		for (JsonNode column : ZhiyueServer.state().list("columns"))
			((ObjectNode) column).remove("hpos");
		for (int i = 0; i < columnTabs.length; i += 2) {
			ObjectNode column = ZhiyueServer.state().find("columns", "id", columnTabs[i]);
			column.put("hpos", i / 2 + 1).put("htext", columnTabs[i + 1]);
		}
		Activity main = StartApp.launch(30000);
		assertEquals("FixNavActivity", main.getClass().getSimpleName());
		return main;
	}

	/** Taps the tab showing the text, and returns the page container then shown. */
	static ViewGroup tap(Activity main, String tab, int page) throws Exception {
		ViewGroup footer = (ViewGroup) main.findViewById(R.id.nav_fix_footer);
		for (int i = 0; i < footer.getChildCount(); i++) {
			View item = footer.getChildAt(i);
			if (tab.equals(((TextView) item.findViewById(R.id.desc)).getText().toString()))
				item.performClick();
		}
		waitUntil(100, () -> false);
		ViewGroup shown = (ViewGroup) main.findViewById(page);
		assertEquals(View.VISIBLE, shown.getVisibility());
		return shown;
	}

	@Test
	public void communityAndMyTabsOpenTheirPages() throws Exception {
		Activity main = startWithTabs("1", "1016", "首页", "1004", "社区", "1007", "我的");
		ViewGroup community = tap(main, "社区", R.id.community_manager);
		assertEquals("社区", ((TextView) community.findViewById(R.id.header_title)).getText().toString());
		assertTrue(StartApp.texts(main).contains("小馆周末上新菜，欢迎街坊来尝"));

		ViewGroup login = tap(main, "我的", R.id.login_manager);
		assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());

		((ZhiyueApplication) main.getApplication()).getZhiyueModel().login("13800000001", "123456", null, false, false);
		tap(main, "社区", R.id.community_manager);
		tap(main, "我的", R.id.vip_profile_manager);
		assertTrue(StartApp.texts(main).contains("我的评论"));
	}

	@Test
	public void streetTabOfTheSeedOpensItsPageAndItsGroupBuysNearby() throws Exception {
		ZhiyueServer.state().find("products", "id", "p2").put("type", 2);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		((ObjectNode) ZhiyueServer.state().app().get("buildParam").get("runtime")).put("hnav", "2");
		Activity main = StartApp.launch(30000);
		ViewGroup page = tap(main, "逛街", R.id.street_manager);
		assertTrue(page.findViewById(R.id.list_selected).isShown());

		Screens.tap(main, "团购");
		Screens.see(main, "凉拌黄瓜");
	}
}
