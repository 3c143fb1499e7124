/*
 * Checks switching between columns from the menu. A product column lists its products. A news
 * column opened after it shows the header search button again, and that button opens the search
 * screen. The second test first confirms that the product column hides the button, so that showing
 * it again is a real change.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.tap;
import static com.dormevio.zhiyue.android.Screens.tapMenu;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.view.activity.ClipSearchActivity;

public class ProductColumnTest extends AppScreenTestBase {

	@Test
	public void aProductColumnOpenedAfterAnotherShowsItsProducts() throws Exception {
		tapMenu(main, "团购");
		// Product names arrive after the column loads; the test waits for one, then checks all of
		// them with containsAll and reports the full text list on failure.
		waitUntil(() -> StartApp.texts(main).contains("招牌牛肉面"));
		List<String> texts = StartApp.texts(main);
		assertTrue(texts.toString(), texts.containsAll(List.of("团购", "招牌牛肉面", "凉拌黄瓜")));
	}

	@Test
	public void aNewsColumnOpenedAfterAProductColumnShowsTheSearchButtonAgain() throws Exception {
		tapMenu(main, "团购");
		waitUntil(() -> StartApp.texts(main).contains("招牌牛肉面"));
		assertEquals(View.GONE, main.findViewById(R.id.btn_header_search).getVisibility());

		tapMenu(main, "新闻");
		waitUntil(() -> StartApp.texts(main).contains("城东新建一所小学"));
		View search = main.findViewById(R.id.btn_header_search);
		// isShown also needs every parent to be visible, so it is stricter than checking the
		// button's own visibility.
		assertTrue("the search button stays hidden", search.isShown());
		tap(search);
		Activity searching = next(main);
		assertTrue(searching instanceof ClipSearchActivity);
	}
}
