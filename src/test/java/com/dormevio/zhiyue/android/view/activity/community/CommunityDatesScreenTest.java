/*
 * Checks that the community list shows the day a post was written, and that the all-activity view
 * shows the day of a reply added after the list was opened. The user signs in first and reaches
 * the community screen from the menu. The filter dialog in that screen's header then opens the
 * screen that lists replies.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class CommunityDatesScreenTest extends AppScreenTestBase {

	@Test
	public void aCommunityPostAndTheRepliesToItShowTheDaysTheyWereWritten() throws Exception {
		// Signing in comes before the menu is opened, so the community screen loads as this user.
		model().login("13800000002", "654321", null, false, false);
		menu(main);
		waitUntil(() -> shownText(main, "社区") != null);
		tap(shownText(main, "社区"));
		final Activity community = next(main);
		// The list loads asynchronously; the assertion passes the full text list as its message,
		// so a failure shows what was on screen.
		waitUntil(() -> StartApp.texts(community).contains("2024-06-02"));
		assertTrue(StartApp.texts(community).toString(), StartApp.texts(community).contains("2024-06-02"));

		// a neighbour's reply on the shop owner's post, on 2024-06-03
		ZhiyueServer.state().list("comments").addObject().put("id", "c9").put("articleId", "ct1").put("userId", "u1")
				.put("text", "周末一定去").put("createTime", 1717400000L);
		// The reply is added to the server state only now, after the community list has loaded, so
		// the messages screen has to fetch it itself.
		community.findViewById(R.id.header_filter).performClick();
		shownText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "全部动态").performClick();
		final Activity messages = next(community);
		waitUntil(() -> StartApp.texts(messages).contains("2024-06-03"));
		assertTrue(StartApp.texts(messages).toString(), StartApp.texts(messages).contains("2024-06-03"));
	}
}
