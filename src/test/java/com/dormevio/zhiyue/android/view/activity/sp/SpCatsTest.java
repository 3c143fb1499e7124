package com.dormevio.zhiyue.android.view.activity.sp;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.texts;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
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
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.Screens;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class SpCatsTest {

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
	public void aCategoryTappedUnderItsHeaderListsItsProviders() throws Exception {
		Activity main = StartApp.launch(30000);
		Screens.tapMenu(main, "生活服务");
		SpCatsActivity cats = next(main);
		ListView list = (ListView) cats.findViewById(R.id.sp_cat_list);
		waitUntil(() -> texts(list).contains("家电维修"));
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("家政", "保洁", "月嫂", "维修", "家电维修")));

		ArrayList<View> cleaning = new ArrayList<View>();
		list.findViewsWithText(cleaning, "保洁", View.FIND_VIEWS_WITH_TEXT);
		cleaning.get(0).performClick();
		Activity providers = next(cats);
		assertEquals("MainFrameActivity", providers.getClass().getSimpleName());
		waitUntil(() -> StartApp.texts(providers).contains("好帮手家政"));
		assertTrue(StartApp.texts(providers).toString(), StartApp.texts(providers).contains("好帮手家政"));
		assertFalse(StartApp.texts(providers).contains("快修家电"));
	}
}
