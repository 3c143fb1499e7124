package com.dormevio.zhiyue.android.view.activity.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class ProductColumnTest {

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

	/** Taps the side menu's entry of the column named so. */
	static void openColumn(Activity main, String name) {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (name.equals(((ClipMeta) menu.getAdapter().getItem(i)).getName()))
				menu.getAdapter().getView(i, null, menu).performClick();
	}

	@Test
	public void aProductColumnOpenedAfterAnotherShowsItsProducts() throws Exception {
		Activity main = StartApp.launch(30000);
		openColumn(main, "团购");
		List<String> texts = null;
		for (int i = 0; i < 200 && !(texts = StartApp.texts(main)).contains("招牌牛肉面"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(texts.toString(), texts.containsAll(List.of("团购", "招牌牛肉面", "凉拌黄瓜")));
	}
}
