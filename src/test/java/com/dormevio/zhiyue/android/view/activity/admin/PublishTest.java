package com.dormevio.zhiyue.android.view.activity.admin;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.tapMenu;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.widget.EditText;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class PublishTest extends AppScreenTestBase {

	@Override
	protected void seed() throws Exception {
		// the admin is signed in when the app starts
		((ZhiyueApplication) RuntimeEnvironment.getApplication()).getZhiyueModel().login("13800000002", "654321", null, false, false);
	}

	@Test
	public void anAdminPublishesToTheColumnHeChooses() throws Exception {
		main.findViewById(R.id.menu_btn_post).performClick();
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

		tapMenu(main, "新闻");
		waitUntil(() -> StartApp.texts(main).contains("城西公园新建儿童乐园"));
		assertTrue(StartApp.texts(main).toString(), StartApp.texts(main).contains("城西公园新建儿童乐园"));
	}
}
