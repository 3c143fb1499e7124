/*
 * Checks a chat round trip against the running test server: the first seed user signs in and posts
 * a text to u2, then u2 signs in on the same model and pulls new messages from the server. Each
 * side reaches its conversation through the conversation helper.
 */
package com.dormevio.zhiyue.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;

/** One to one chat: 小悦 (u1) writes to 悦来小馆老板 (u2), whose next poll receives it. */
public class ChattingTest extends ServerTestBase {

	/**
	 * Signs in before reading the user id, so the managers looked up are keyed by the account just
	 * signed in.
	 */
	ChattingMessageManager conversation(String phone, String password, String with) throws Exception {
		model.login(phone, password, null, false, false);
		return model.getChattingMessageManagers().getManagers(model.getUserId()).grabMessageManager(with);
	}

	@Test
	public void aSentMessageIsWhatTheOtherNextReceives() throws Exception {
		ChattingMessageManager u1 = conversation("13800000001", "123456", "u2");
		assertNotNull(u1.postText(u1.addPostingMessage(0, "今晚有位子吗", 0, null)));

		ChattingMessageManager u2 = conversation("13800000002", "654321", "u1");
		// REMOTE_ONLY makes u2 ask the server; the count returned must be 1, the single text just
		// posted.
		assertEquals(1, u2.loadNew(ExcuteType.REMOTE_ONLY, 20));
		ChattingMessage received = u2.getChattingMessages().getMessages().get(0);
		assertEquals("今晚有位子吗", received.getMessage());
		assertEquals(1, received.getDir());
	}
}
