package com.dormevio.zhiyue.android.view.activity.square;

import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.Screens;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

@RunWith(RobolectricTestRunner.class)
public class AppSquareTest {

	@Before
	public void start() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
	}

	@After
	public void stop() {
		ZhiyueServer.stop();
	}

	@Test
	public void anAppEnteredFromTheSquareOpensOnItsOwnMainScreen() throws Exception {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam")).put("appType", 4);
		Activity square = StartApp.launch(30000);
		ListView apps = ((LoadMoreListView) square.findViewById(R.id.applist)).getRefreshableView();
		waitUntil(() -> Screens.texts(apps).contains("城南生活"));
		for (int i = 0; i < apps.getChildCount(); i++) {
			if (Screens.texts(apps.getChildAt(i)).contains("城南生活"))
				apps.getChildAt(i).performClick();
		}

		Activity app = StartApp.follow(square, 30000);
		assertEquals("MainFrameActivity", app.getClass().getSimpleName());
		assertTrue(StartApp.texts(app).toString(), StartApp.texts(app).contains("城南夜市本周开张"));
	}
}
