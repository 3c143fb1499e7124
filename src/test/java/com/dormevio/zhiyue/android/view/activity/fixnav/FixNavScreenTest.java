/*
 * Tests the app when it is set up with fixed bottom tabs. The tests open the community, my and
 * street pages, make a share-then-bind round trip from the more page, and have a group buy created
 * by a shop owner and then bought by a customer. Unlike the other screen tests, this class starts
 * and stops the server itself and sets the tab layout in the server state before each launch.
 * startWithTabs rewrites the columns' tab fields; tap finds a tab by its label and returns the
 * page that the tab made visible.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.see;
import static com.dormevio.zhiyue.android.Screens.type;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.Screens;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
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
		// Tab positions from the seed are cleared first, so only the columns passed in get tabs.
		for (JsonNode column : ZhiyueServer.state().list("columns"))
			((ObjectNode) column).remove("hpos");
		// Arguments come in pairs of column id and tab text; pair k gets position k + 1. For
		// example, 1016 then 1004 as the first two ids put 1016 at position 1 and 1004 at position
		// 2. An odd count of arguments throws ArrayIndexOutOfBoundsException when the last id is
		// read.
		for (int i = 0; i < columnTabs.length; i += 2) {
			ObjectNode column = ZhiyueServer.state().find("columns", "id", columnTabs[i]);
			column.put("hpos", i / 2 + 1).put("htext", columnTabs[i + 1]);
		}
		Activity main = StartApp.launch(30000);
		// Checking the class confirms that the tab settings took effect and the fixed-tab main
		// screen was started.
		assertEquals("FixNavActivity", main.getClass().getSimpleName());
		return main;
	}

	/** Taps the tab showing the text, and returns the page container then shown. */
	static ViewGroup tap(Activity main, String tab, int page) throws Exception {
		ViewGroup footer = (ViewGroup) main.findViewById(R.id.nav_fix_footer);
		// Every footer item whose label matches is clicked; the loop does not stop at the first
		// match.
		for (int i = 0; i < footer.getChildCount(); i++) {
			View item = footer.getChildAt(i);
			if (tab.equals(((TextView) item.findViewById(R.id.desc)).getText().toString()))
				item.performClick();
		}
		// The condition never holds, so this call only lets the app run for the given span before
		// the page is read.
		waitUntil(100, () -> false);
		ViewGroup shown = (ViewGroup) main.findViewById(page);
		// Checking visibility before returning makes a tap on a wrong label, or on one that
		// matches nothing, fail here.
		assertEquals(View.VISIBLE, shown.getVisibility());
		return shown;
	}

	@Test
	public void communityAndMyTabsOpenTheirPages() throws Exception {
		Activity main = startWithTabs("1", "1016", "首页", "1004", "社区", "1007", "我的");
		ViewGroup community = tap(main, "社区", R.id.community_manager);
		assertEquals("社区", ((TextView) community.findViewById(R.id.header_title)).getText().toString());
		assertTrue(StartApp.texts(main).contains("小馆周末上新菜，欢迎街坊来尝"));

		// Before sign-in the my tab shows the login page; after it, the same tab shows the profile
		// page, as the check below expects.
		ViewGroup login = tap(main, "我的", R.id.login_manager);
		assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());

		((ZhiyueApplication) main.getApplication()).getZhiyueModel().login("13800000001", "123456", null, false, false);
		tap(main, "社区", R.id.community_manager);
		tap(main, "我的", R.id.vip_profile_manager);
		assertTrue(StartApp.texts(main).contains("我的评论"));
	}

	/** 小悦 shares the app to 新浪微博 from 更多, is sent to bind it, and comes back without binding. */
	@Test
	public void aSinaBindLeftFromShareAppComesBackToTheMorePage() throws Exception {
		Activity main = startWithTabs("2", "1016", "首页", "1004", "社区", "1007", "我的");
		ZhiyueApplication app = (ZhiyueApplication) main.getApplication();
		app.getZhiyueModel().login("13800000001", "123456", app.appStartupArgs(), app.isNav(), app.isFixNav());
		tap(main, "我的", R.id.vip_profile_manager);
		Screens.tap(main, "更多");
		Activity more = next(main);
		ListView rows = (ListView) more.findViewById(R.id.dt);
		// The share entry is the last row, so the list is scrolled to it before its text can be
		// tapped.
		rows.setSelection(rows.getCount() - 1);
		Screens.tap(more, "推荐给朋友");
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Screens.tap(ShadowDialog.getLatestDialog(), "新浪微博");
		// Binding is started for a result; the test takes the intent from the shadow and shows
		// that screen itself.
		waitUntil(() -> shadowOf(more).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult bind = shadowOf(more).getNextStartedActivityForResult();
		Activity binding = Screens.show(bind.intent);
		assertEquals("绑定新浪微博", Screens.text(binding, R.id.header_title));

		Screens.back(binding);
		// Robolectric does not pass results between screens by itself, so the binding screen's
		// result code and intent are handed back to the more screen here.
		shadowOf(more).receiveResult(bind.intent, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
		// Leaving without binding must show the bind-failed toast while the more page stays open,
		// as the next two checks assert.
		waitUntil(() -> more.getString(R.string.bind_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(more.isFinishing());
		assertEquals(more.getString(R.string.bind_fail), ShadowToast.getTextOfLatestToast());
	}

	/** The owner of 悦来小馆 starts a group buy from the street; a reader nearby finds it under 团购 and buys it. */
	@Test
	public void aGroupBuyStartedFromTheStreetOfTheSeedIsBoughtNearby() throws Exception {
		// A location is put into the location service so the street page has a position to work
		// from.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.9042);
		here.setLongitude(116.4074);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		((ObjectNode) ZhiyueServer.state().app().get("buildParam").get("runtime")).put("hnav", "2");
		Activity main = StartApp.launch(30000);
		ZhiyueModel model = ((ZhiyueApplication) main.getApplication()).getZhiyueModel();
		model.login("13800000002", "654321", null, false, false);
		ViewGroup page = tap(main, "逛街", R.id.street_manager);
		assertTrue(page.findViewById(R.id.list_selected).isShown());

		Screens.tap(main, "发起团购");
		Activity edit = next(main);
		Screens.takePhoto(edit);
		type(edit, R.id.text_order_product_name, "双人火锅套餐");
		type(edit, R.id.text_product_original_price, "88");
		type(edit, R.id.text_group_price, "68");
		type(edit, R.id.text_group_min_amount, "3");
		Screens.tap(edit.findViewById(R.id.text_group_close));
		// The close date is ten days from today; the picker's confirm button writes it into the
		// field.
		Calendar close = Calendar.getInstance();
		close.add(Calendar.DAY_OF_MONTH, 10);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so it is passed
		// through unchanged.
		picker.updateDate(close.get(Calendar.YEAR), close.get(Calendar.MONTH), close.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.tap(edit, "确认发布");
		// The edit screen finishes once publishing is accepted.
		waitUntil(edit::isFinishing);

		// The customer signs in on the same model, and the list is refreshed so the group buys are
		// loaded as that user.
		model.login("13800000001", "123456", null, false, false);
		Screens.tap(main, "团购");
		Screens.tap(main, "刷新");
		Screens.tap(main, "双人火锅套餐");
		Activity product = next(main);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The product page shows today as the start and the chosen close day as the end, both
		// formatted as year-month-day.
		see(product, day.format(new Date()) + " 开始");
		see(product, day.format(close.getTime()) + " 结束");
		Screens.tap(product, "团购");
		Screens.tap(ShadowDialog.getLatestDialog(), "购买");
		Activity confirm = next(product);
		type(confirm, R.id.edit_address, "城南路1号");
		Screens.tap(confirm, "选好了");
		// The last screen must show the group price typed above, not the original price.
		see(next(confirm), "68.00元");
	}
}
