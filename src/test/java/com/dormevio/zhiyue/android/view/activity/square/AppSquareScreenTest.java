/*
 * Runs the app as an app square by setting appType 4 in seed. One test stars 城南生活 on a fresh
 * install and expects it to be the only row under bookmarks. The other enters that app from the
 * square, expects its MainFrameActivity with its news, and searches it for 夜市. rowNamed finds an
 * app's row among the list's laid-out rows.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AppSquareScreenTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam")).put("appType", 4);
	}

	@Test
	public void anAppStarredOnAFreshInstallIsListedUnderBookmarks() throws Exception {
		final ListView apps = ((LoadMoreListView) main.findViewById(R.id.applist)).getRefreshableView();
		// The app list loads after the screen opens, so the row is waited for before its star is
		// tapped.
		waitUntil(() -> rowNamed(apps, "城南生活") != null);
		tap(rowNamed(apps, "城南生活").findViewById(R.id.app_star));

		// The first right header button switches the list to bookmarks, which should then hold
		// only the starred app.
		main.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil(() -> apps.getChildCount() == 1);
		assertEquals("城南生活", ((TextView) apps.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
	}

	@Test
	public void anAppEnteredFromTheSquareOpensOnItsOwnMainScreen() throws Exception {
		final ListView apps = ((LoadMoreListView) main.findViewById(R.id.applist)).getRefreshableView();
		waitUntil(() -> rowNamed(apps, "城南生活") != null);
		rowNamed(apps, "城南生活").performClick();

		// follow is given the same 30000 limit that launch is given when starting the app.
		Activity app = StartApp.follow(main, 30000);
		assertEquals("MainFrameActivity", app.getClass().getSimpleName());
		assertTrue(StartApp.texts(app).toString(), StartApp.texts(app).contains("城南夜市本周开张"));

		app.findViewById(R.id.btn_header_search).performClick();
		Activity search = next(app);
		((EditText) search.findViewById(R.id.search_text)).setText("夜市");
		tap(search.findViewById(R.id.btn_header_right_0));
		see(search, "城南资讯");
	}

	/**
	 * Searches only the list's attached child views, not its adapter, so rows scrolled out of view
	 * are not found. Children without an app_name view are skipped, and null is returned when no
	 * row matches.
	 */
	static View rowNamed(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView appName = (TextView) list.getChildAt(i).findViewById(R.id.app_name);
			if (appName != null && name.equals(appName.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}
}
