package com.dormevio.zhiyue.android.view.activity.main;

import static com.dormevio.zhiyue.android.Screens.tapMenu;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.StartApp;

public class ProductColumnTest extends AppScreenTestBase {

	@Test
	public void aProductColumnOpenedAfterAnotherShowsItsProducts() throws Exception {
		tapMenu(main, "团购");
		waitUntil(() -> StartApp.texts(main).contains("招牌牛肉面"));
		List<String> texts = StartApp.texts(main);
		assertTrue(texts.toString(), texts.containsAll(List.of("团购", "招牌牛肉面", "凉拌黄瓜")));
	}
}
