package com.dormevio.zhiyue.android.view.activity.square;

import static com.dormevio.zhiyue.android.Screens.texts;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class AppSquareTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam")).put("appType", 4);
	}

	@Test
	public void anAppEnteredFromTheSquareOpensOnItsOwnMainScreen() throws Exception {
		ListView apps = ((LoadMoreListView) main.findViewById(R.id.applist)).getRefreshableView();
		waitUntil(() -> texts(apps).contains("城南生活"));
		for (int i = 0; i < apps.getChildCount(); i++) {
			if (texts(apps.getChildAt(i)).contains("城南生活"))
				apps.getChildAt(i).performClick();
		}

		Activity app = StartApp.follow(main, 30000);
		assertEquals("MainFrameActivity", app.getClass().getSimpleName());
		assertTrue(StartApp.texts(app).toString(), StartApp.texts(app).contains("城南夜市本周开张"));
	}
}
