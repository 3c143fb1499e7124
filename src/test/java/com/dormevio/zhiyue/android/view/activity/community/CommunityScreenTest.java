package com.dormevio.zhiyue.android.view.activity.community;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class CommunityScreenTest {

	@Before
	public void startServer() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	/** Taps the side menu's item showing the text, and shows the activity it starts. */
	static Activity openFromMenu(Activity main, String column) throws Exception {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			TextView name = (TextView) item.findViewById(R.id.menu_item_title);
			if (name != null && column.equals(name.getText().toString()))
				item.performClick();
		}
		Intent started = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
				started).setup().get();
	}

	@Test
	public void aPostWithACommentIsListedWithIt() throws Exception {
		ZhiyueServer.state().list("comments").addObject().put("id", "c9").put("articleId", "ct1").put("userId", "u1")
				.put("text", "周末去尝尝").put("createTime", 1717310000);
		Activity community = openFromMenu(StartApp.launch(30000), "社区");
		List<String> texts = null;
		for (int i = 0; i < 200 && !(texts = StartApp.texts(community)).contains("周末去尝尝"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(texts.toString(), texts.contains("小馆周末上新菜，欢迎街坊来尝"));
		assertTrue(texts.toString(), texts.contains("周末去尝尝"));
	}
}
