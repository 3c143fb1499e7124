package com.dormevio.zhiyue.android.view.activity.chatting;

import static com.dormevio.zhiyue.android.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.app.Activity;
import android.widget.CheckBox;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.view.activity.order.UserSteps;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ChattingTaskListScreenTest extends AppScreenTestBase {

	@Override
	protected void seed() {
		// the shop owner wrote to 小悦 on 2024-06-04
		ZhiyueServer.state().list("mpMessages").addObject().put("id", 900001L).put("from", "u2").put("task", "u1")
				.put("type", 0).put("message", "店里上新菜了").put("second", 0).put("time", 1717500000000L);
	}

	@Test
	public void aConversationShowsTheDayOfItsLastMessage() throws Exception {
		model().login("13800000001", "123456", null, false, false);
		tapMenu(main, "聊天");
		final Activity conversations = next(main);
		waitUntil(() -> StartApp.texts(conversations).contains("店里上新菜了"));
		// The texts are passed as the message so a failure shows which day was actually shown.
		assertTrue(StartApp.texts(conversations).toString(), StartApp.texts(conversations).contains("2024-06-04"));
	}

	/** A chat with a shop's owner, opened before the conversations have loaded: 新消息提醒 is on, as on the server. */
	@Test
	public void aChatOpenedFromAShopHasItsNotificationsOnUntilTheUserTurnsThemOff() throws Exception {
		model().login("13800000001", "123456", null, false, false);
		Activity shop = UserSteps.shop(main);
		// The chat is opened straight from the shop before the conversations list was ever loaded.
		// So the switch cannot take its state from that list.
		tap(shop.findViewById(R.id.btn_send_message));
		Activity chat = next(shop);
		chat.findViewById(R.id.btn_header_action_more).performClick();
		Activity settings = next(chat);
		CheckBox push = (CheckBox) settings.findViewById(R.id.push_switch);
		// The server holds no push entry for this chat yet, and the switch must still show it as
		// on.
		assertTrue(push.isChecked());
		tap(push);
		ObjectNode me = ZhiyueServer.state().user("u1");
		// asInt(1) reads a missing push as on. Only an explicit 0 written by the app ends the
		// wait.
		waitUntil(() -> me.path("mp").path("u2").path("push").asInt(1) == 0);
		assertEquals(0, me.path("mp").path("u2").path("push").asInt(1));
	}
}
