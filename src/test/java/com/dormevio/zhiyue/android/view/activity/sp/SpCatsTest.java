package com.dormevio.zhiyue.android.view.activity.sp;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class SpCatsTest extends AppScreenTestBase {

	@Test
	public void aCategoryTappedUnderItsHeaderListsItsProviders() throws Exception {
		tapMenu(main, "生活服务");
		SpCatsActivity cats = next(main);
		ListView list = (ListView) cats.findViewById(R.id.sp_cat_list);
		waitUntil(() -> texts(list).contains("家电维修"));
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("家政", "保洁", "月嫂", "维修", "家电维修")));

		shownText(list, "保洁").performClick();
		Activity providers = next(cats);
		assertEquals("MainFrameActivity", providers.getClass().getSimpleName());
		waitUntil(() -> StartApp.texts(providers).contains("好帮手家政"));
		assertTrue(StartApp.texts(providers).toString(), StartApp.texts(providers).contains("好帮手家政"));
		assertFalse(StartApp.texts(providers).contains("快修家电"));
	}

	@Test
	public void myFavouritesListTheProvidersILiked() throws Exception {
		ZhiyueServer.state().find("sps", "id", "sp1").putArray("likedBy").add("u1");
		model().login("13800000001", "123456", null, false, false);
		tapMenu(main, "生活服务");
		SpCatsActivity cats = next(main);
		tap(cats, "我的收藏");
		see(next(cats), "好帮手家政");
	}
}
