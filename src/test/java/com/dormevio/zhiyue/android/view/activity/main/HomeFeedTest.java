package com.dormevio.zhiyue.android.view.activity.main;

import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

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
	public void anAdminsDeleteTakesTheRowOffTheHomeFeed() throws Exception {
		Activity main = StartApp.launch(30000);
		((ZhiyueApplication) main.getApplication()).getZhiyueModel().login("13800000002", "654321", null, false, false);
		View row = find(main.getWindow().getDecorView(), "地铁五号线周末延长运营");
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView feed = (ListView) row.getParent();
		int position = feed.getPositionForView(row);
		feed.getOnItemLongClickListener().onItemLongClick(feed, row, position, feed.getItemIdAtPosition(position));
		ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

		waitUntil(() -> !StartApp.texts(main).contains("地铁五号线周末延长运营"));
		assertFalse(StartApp.texts(main).contains("地铁五号线周末延长运营"));
		assertEquals(main.getString(R.string.card_link_delete_success), ShadowToast.getTextOfLatestToast());
	}

	/** The view that shows the text. */
	static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}
}
