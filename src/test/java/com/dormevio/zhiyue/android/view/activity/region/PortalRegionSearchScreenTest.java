/*
 * Starts the server with appType 3 before each test and stops it after. The test starts
 * SplashActivity twice: the first start lets the app learn its type, and the second leads to the
 * region screen. There the test answers 否 in the dialog, opens 搜索地区, searches for 城东 and expects
 * it as the only result.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** A region app (appType 3): once its first start has learnt its type from the server, the next start asks for the user's region. */
@RunWith(RobolectricTestRunner.class)
public class PortalRegionSearchScreenTest {

	@Before
	public void startServer() throws Exception {
		StartApp.serve();
		((ObjectNode) ZhiyueServer.state().app().get("buildParam")).put("appType", 3);
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	@Test
	public void aRegionSearchedForIsListed() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The condition never holds, so this only lets the first start's background work run for
		// as long as waitUntil allows.
		waitUntil(() -> false);
		final Activity regions = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
		// The dialog shown on the second start is answered with 否 through its decor view, after
		// which the region screen is expected.
		press(shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "否"));
		waitUntil(() -> shownText(regions, "搜索地区") != null);
		press(shownText(regions, "搜索地区"));
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.edit_key_word)).setText("城东");
		search.findViewById(R.id.text_search).performClick();
		final View list = search.findViewById(R.id.region_item_list);
		waitUntil(() -> texts(list).contains("城东"));
		// List.of makes the check exact: 城东 must be the only region listed.
		assertEquals(List.of("城东"), texts(list));
	}
}
