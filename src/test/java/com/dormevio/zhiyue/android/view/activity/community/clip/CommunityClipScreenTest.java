package com.dormevio.zhiyue.android.view.activity.community.clip;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** A column shown as community posts (template 6). */
public class CommunityClipScreenTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		// 图集 shows its articles as posts: 航拍夜景 by 小悦 u1, 城南周末去哪儿合集 by 悦来小馆老板 u2
		((ObjectNode) ZhiyueServer.state().find("columns", "id", "1003")).put("template", 6);
	}

	/** Signed in as u1, taps the more button on the row of the post with this title in 图集. */
	void moreOf(String title) throws Exception {
		model().login("13800000001", "123456", null, false, false);
		tapMenu(main, "图集");
		see(main, "城南周末去哪儿合集");
		View row = shownText(main, title);
		while (row.findViewById(R.id.btn_more) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.btn_more).performClick();
	}

	@Test
	public void blockingAnAuthorTakesHisPostsOffTheList() throws Exception {
		moreOf("城南周末去哪儿合集");
		tap(ShadowDialog.getLatestDialog(), "屏蔽该作者");
		waitUntil(() -> !StartApp.texts(main).contains("城南周末去哪儿合集"));
		List<String> texts = StartApp.texts(main);
		assertFalse(texts.toString(), texts.contains("城南周末去哪儿合集"));
		assertTrue(texts.toString(), texts.contains("航拍夜景"));
	}

	@Test
	public void afterDeletingOwnPostTheNextRowOpensItsOwnPost() throws Exception {
		moreOf("航拍夜景");
		tap(ShadowDialog.getLatestDialog(), "删除");
		tap(ShadowDialog.getLatestDialog(), "删除");
		waitUntil(() -> !StartApp.texts(main).contains("航拍夜景"));
		View row = shownText(main, "城南周末去哪儿合集");
		while (row.findViewById(R.id.label_time) == null)
			row = (View) row.getParent();
		tap(row.findViewById(R.id.label_time));
		see(next(main), "城南周末去哪儿合集");
	}
}
