/*
 * An AsyncTask that fills a conversation when it opens. If the manager holds no messages yet, it
 * first loads a page local-first; it then always asks the server for newer messages. It reports
 * the manager's message list and the total number of new messages. An exception stops the loading
 * and gives a count of 0, and the callback gets the exception with whatever messages the manager
 * holds.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;

/**
 * 打开对话时载入消息：先读本地存的（没有时取最新一页），再取之后的新消息
 */
public class ChattingMessageStartup extends AsyncTask<Void, Void, Integer> {

	public static interface Callback {
		public void handle(ChattingMessages chattingMessages, int newMessageCount, Exception e);
	}

	final ChattingMessageManager chattingMessageManager;
	final String next;
	final int size;
	final String userId;
	Callback callback;
	Exception e;

	public ChattingMessageStartup(ChattingMessageManager chattingMessageManager, String next, int size, String userId) {
		this.chattingMessageManager = chattingMessageManager;
		this.next = next;
		this.size = size;
		this.userId = userId;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			int count = 0;
			// Example: with nothing held, a local-first load of 20 plus 3 from the server gives
			// 23; if messages are already held, only the server's count is returned.
			if (chattingMessageManager.getChattingMessages() == null)
				count = chattingMessageManager.loadNew(ExcuteType.LOCAL_FIRST, size);
			return count + chattingMessageManager.loadNew(ExcuteType.REMOTE_ONLY, size);
		} catch (Exception e) {
			this.e = e;
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer newMessageCount) {
		// The messages are read from the manager here, after loading, not taken from a value the
		// task returned.
		if (callback != null)
			callback.handle(chattingMessageManager.getChattingMessages(), newMessageCount, e);
	}
}
