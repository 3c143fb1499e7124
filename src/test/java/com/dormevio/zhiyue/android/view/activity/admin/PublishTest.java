package com.dormevio.zhiyue.android.view.activity.admin;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.Screens;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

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
	public void anAdminPublishesToTheColumnHeChooses() throws Exception {
		((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel().login("13800000002", "654321", null, false, false);
		Activity main = StartApp.launch(30000);
		main.findViewById(R.id.menu_btn_post).performClick();
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		PublishActivity publish = next(main);
		Spinner columns = (Spinner) publish.findViewById(R.id.post_clip);
		List<Object> listed = new ArrayList<Object>();
		for (int i = 0; i < columns.getCount(); i++)
			listed.add(columns.getItemAtPosition(i));
		assertEquals(List.of("请选择栏目", "首页", "新闻", "图集", "论坛"), listed);

		columns.setSelection(2);
		((EditText) publish.findViewById(R.id.post_title)).setText("城西公园新建儿童乐园");
		((EditText) publish.findViewById(R.id.post_content)).setText("乐园下月开放。");
		publish.findViewById(R.id.btn_header_right_0).performClick();
		waitUntil(() -> ZhiyueServer.state().find("articles", "title", "城西公园新建儿童乐园") != null);

		Screens.tapMenu(main, "新闻");
		waitUntil(() -> StartApp.texts(main).contains("城西公园新建儿童乐园"));
		assertTrue(StartApp.texts(main).toString(), StartApp.texts(main).contains("城西公园新建儿童乐园"));
	}
}
