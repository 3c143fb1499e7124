/*
 * Fetches new messages of one chat on demand. Each loadChattingMessage call starts a thread that
 * asks the manager for up to PAGE_SIZE messages from the server only and then reports the count to
 * the receiver. A call that arrives while a fetch is running does nothing.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 正在聊的对话收新消息：有人通知（推送，或聊天时的定时检查）就去服务器取一次
 */
public class RealtimeChatting {

	static final String TAG = "RealtimeChatting";
	static final int PAGE_SIZE = 20;

	/** 应用收到这个对话有新消息的通知 */
	public static interface NewMessageListener {
		public void onNewMessage();
	}

	/** 取到了 count 条新消息，在后台线程里调用 */
	public static interface NewMessageReceiver {
		public void onNewMessage(int count);
	}

	final ChattingMessageManager chattingMessageManager;
	final String taskId;
	/**
	 * Guarded by this object's monitor; true from a call's start until its fetch ends.
	 */
	boolean loading = false;

	public RealtimeChatting(ChattingMessageManager chattingMessageManager, String taskId) {
		this.chattingMessageManager = chattingMessageManager;
		this.taskId = taskId;
	}

	public void loadChattingMessage(final NewMessageReceiver receiver) {
		synchronized (this) {
			// A call during a running fetch is dropped, not queued.
			if (loading)
				return;
			loading = true;
		}
		new Thread("RealtimeChatting") {
			@Override
			public void run() {
				int count = 0;
				try {
					count = chattingMessageManager.loadNew(ExcuteType.REMOTE_ONLY, PAGE_SIZE);
				} catch (Exception e) {
					// A failure is logged and counts as zero new messages, so the receiver is not
					// called.
					Log.e(TAG, "load new chatting message of " + taskId + " failed", e);
				} finally {
					// Cleared before the receiver runs, so the receiver may start the next fetch
					// at once.
					synchronized (RealtimeChatting.this) {
						loading = false;
					}
				}
				// The receiver runs on the fetch thread and only when at least one message came
				// in.
				if (count > 0 && receiver != null)
					receiver.onNewMessage(count);
			}
		}.start();
	}
}
