/*
 * Tests the 生活服务 categories and their provider lists. providersOf opens 生活服务 from the side menu
 * and waits for the category list to load. It checks that both the headers 家政 and 维修 and the
 * categories under them are listed, taps one category and returns the provider list it opens. The
 * tests cover filtering by category, a call count that survives a refresh, the favourites list and
 * paging with 更多. Server records are edited before the screens that read them are opened.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class SpCatsTest extends AppScreenTestBase {

	/** The providers of the category the user taps under 生活服务. */
	Activity providersOf(String category) throws Exception {
		tapMenu(main, "生活服务");
		SpCatsActivity cats = next(main);
		ListView list = (ListView) cats.findViewById(R.id.sp_cat_list);
		waitUntil(() -> texts(list).contains("家电维修"));
		// The list mixes the headers 家政 and 维修 with the categories under them, such as 保洁 and
		// 家电维修.
		assertTrue(texts(list).toString(), texts(list).containsAll(List.of("家政", "保洁", "月嫂", "维修", "家电维修")));
		shownText(list, category).performClick();
		return next(cats);
	}

	@Test
	public void aCategoryTappedUnderItsHeaderListsItsProviders() throws Exception {
		Activity providers = providersOf("保洁");
		// Providers of a category are shown in MainFrameActivity.
		assertEquals("MainFrameActivity", providers.getClass().getSimpleName());
		waitUntil(() -> StartApp.texts(providers).contains("好帮手家政"));
		assertTrue(StartApp.texts(providers).toString(), StartApp.texts(providers).contains("好帮手家政"));
		// 快修家电 does not appear in the 保洁 list, so the list is filtered by category.
		assertFalse(StartApp.texts(providers).contains("快修家电"));
	}

	@Test
	public void aProvidersCallIsStillCountedAfterARefresh() throws Exception {
		Activity providers = providersOf("保洁");
		see(providers, "已拨打0次");
		tap(providers.findViewById(R.id.btn_call));
		// Confirming 拨打 in the dialog raises the count shown from 0 to 1.
		tap(ShadowDialog.getLatestDialog(), "拨打");
		see(providers, "已拨打1次");

		LoadMoreListView list = (LoadMoreListView) providers.findViewById(R.id.main_list);
		tap(providers.findViewById(R.id.btn_header_refresh));
		// The refresh is already running right after the tap. After it ends, the reloaded list
		// must still read 已拨打1次.
		assertTrue(list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		assertTrue(StartApp.texts(providers).toString(), StartApp.texts(providers).contains("已拨打1次"));
	}

	@Test
	public void myFavouritesListTheProvidersILiked() throws Exception {
		// Marks provider sp1 as liked by u1 on the server before the favourites are opened.
		ZhiyueServer.state().find("sps", "id", "sp1").putArray("likedBy").add("u1");
		model().login("13800000001", "123456", null, false, false);
		tapMenu(main, "生活服务");
		SpCatsActivity cats = next(main);
		tap(cats, "我的收藏");
		see(next(cats), "好帮手家政");
	}

	@Test
	public void moreOfAListBringsItsNextProviders() throws Exception {
		// Adds 20 copies of sp1 with ids sp11 to sp120 and names 家政1 to 家政20, giving 21 providers
		// in sp1's category.
		for (int i = 1; i <= 20; i++)
			ZhiyueServer.state().list("sps").add(ZhiyueServer.state().find("sps", "id", "sp1").deepCopy().put("id", "sp1" + i).put("name", "家政" + i));
		Activity providers = providersOf("保洁");
		see(providers, "好帮手家政");
		ListView list = ((LoadMoreListView) providers.findViewById(R.id.main_list)).getRefreshableView();
		// Scrolling near the end lays out the last rows, so their texts can be seen. 家政19 is on
		// the first load, and 家政20 appears only after 更多.
		list.setSelection(list.getCount() - 2);
		see(providers, "家政19");
		tap(providers, "更多");
		list.setSelection(list.getCount() - 2);
		see(providers, "家政20");
	}
}
