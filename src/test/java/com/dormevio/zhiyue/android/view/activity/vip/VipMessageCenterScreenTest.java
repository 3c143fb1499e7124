/*
 * Seeds one message from u2 to u1, then checks that the message screen shows its text and send
 * date, and that it still shows under the 评论 tab.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import static com.dormevio.zhiyue.android.Screens.*;
import static com.dormevio.zhiyue.android.view.activity.order.UserSteps.mine;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.server.ZhiyueServer;

public class VipMessageCenterScreenTest extends AppScreenTestBase {

	/**
	 * Runs in place of the base seed; the time is in seconds.
	 */
	@Override
	protected void seed() {
		// a message from the shop owner to 小悦 on 2024-06-05
		ZhiyueServer.state().list("messages").addObject().put("id", "m9").put("type", 3).put("time", 1717600000L)
				.put("userId", "u2").put("toUserId", "u1").put("msg", "欢迎常来小馆");
	}

	@Test
	public void aMessageShowsTheDayItWasSentAndIsListedUnderComments() throws Exception {
		model().login("13800000001", "123456", null, false, false);
		Activity center = mine(main);
		center.findViewById(R.id.messages).performClick();
		final Activity messages = next(center);
		waitUntil(() -> StartApp.texts(messages).contains("欢迎常来小馆"));
		// The list shows the day of the seeded time, not the clock time.
		assertTrue(StartApp.texts(messages).toString(), StartApp.texts(messages).contains("2024-06-05"));

		tap(messages, "评论");
		see(messages, "欢迎常来小馆");
	}
}
