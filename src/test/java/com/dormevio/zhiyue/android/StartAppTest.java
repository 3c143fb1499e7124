/*
 * Launches the app against the local server and checks which main screen it ends on for several
 * build parameters. Each test edits the server's app state before StartApp.launch, so the app
 * reads the changed parameters at startup. The shared collect walks views without filtering.
 */
package com.dormevio.zhiyue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The start, as StartApp runs it, for each kind of main screen the build parameters choose. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Before
	public void startServer() throws Exception {
		// Each test gets a freshly started server, and the tearDown stops it.
		StartApp.serve();
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	@Test
	public void sideMenuAppShowsColumnsAndFirstArticles() throws Exception {
		// The default server state ends on the side-menu main screen.
		Activity main = StartApp.launch(30000);
		assertEquals("MainFrameActivity", main.getClass().getSimpleName());
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		List<String> columns = new ArrayList<String>();
		// Rows are inflated directly from the adapter, so columns scrolled out of view are read
		// too.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			collect(menu.getAdapter().getView(i, null, menu), columns);
		// containsAll ignores order and allows extra columns.
		assertTrue(columns.toString(), columns.containsAll(List.of("首页", "新闻", "图集", "社区", "生活服务", "论坛", "团购",
				"聊天", "搜索", "扫一扫", "推荐给朋友", "投票")));
		assertFalse("the fixed tabs' article, street and user centre columns",
				columns.contains("资讯") || columns.contains("逛街") || columns.contains("我的"));
		// The first article's title must appear among the texts that are shown.
		assertTrue(StartApp.texts(main).contains("城南公园春季花展开幕"));
	}

	@Test
	public void cubeAppShowsGridMenu() throws Exception {
		assertEquals("GridMenuActivity", startWith("navi", "1"));
	}

	@Test
	public void fixedTabAppShowsItsTabs() throws Exception {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam").get("runtime")).put("hnav", "1");
		Activity main = StartApp.launch(30000);
		assertEquals("FixNavActivity", main.getClass().getSimpleName());
		List<String> tabs = new ArrayList<String>();
		collect(main.findViewById(R.id.nav_fix_footer), tabs);
		// This is an exact, ordered match, so any extra TextView in the footer, even an empty one,
		// fails it.
		assertEquals(List.of("首页", "社区", "服务", "我的", "更多"), tabs);
	}

	@Test
	public void portalAppShowsAppSquare() throws Exception {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam")).put("appType", 4);
		assertEquals("AppSquareActivity", StartApp.launch(30000).getClass().getSimpleName());
	}

	/**
	 * startWith sets one runtime key, launches, and returns the simple name of the main activity.
	 */
	String startWith(String runtimeKey, String value) throws Exception {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam").get("runtime")).put(runtimeKey, value);
		return StartApp.launch(30000).getClass().getSimpleName();
	}

	/**
	 * Unlike StartApp's text walk, this one keeps hidden views and empty texts.
	 */
	static void collect(View view, List<String> texts) {
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
