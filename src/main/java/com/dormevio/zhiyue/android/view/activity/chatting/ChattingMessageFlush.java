/*
 * Periodically pulls and saves the messages of one open chat. start launches a looping
 * CycleScheduler thread whose body sleeps for the period. If the application reports this task as
 * the current chat, the body then signals a new message the same way a push would, and then calls
 * flush. flush stores the manager's messages and copies the newest one into the task list through
 * the shared managers. start calls stop first, so each instance has at most one live loop.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 聊天时定时做两件事：像收到推送一样让正在聊的对话去取新消息，再把消息存到本地、把最后一条写到会话列表
 */
public class ChattingMessageFlush {

	static final String TAG = "ChattingMessageFlush";

	final ChattingMessageManagers chattingMessageManagers;
	final ChattingMessageManager chattingMessageManager;
	final Activity activity;
	final String userId;
	final String taskId;
	/**
	 * The latest loop only; start replaces it and stop clears it.
	 */
	CycleScheduler scheduler;

	public ChattingMessageFlush(ChattingMessageManagers chattingMessageManagers,
			ChattingMessageManager chattingMessageManager, Activity activity, String userId, String taskId) {
		this.chattingMessageManagers = chattingMessageManagers;
		this.chattingMessageManager = chattingMessageManager;
		this.activity = activity;
		this.userId = userId;
		this.taskId = taskId;
	}

	public void start(final long period) {
		// Cancel any earlier loop so two threads never flush the same chat side by side.
		stop();
		// Delay 0 with cycle true: the wait comes from the sleep inside the body, so a period of
		// 5000 gives one flush about every 5 s plus the flush time.
		final CycleScheduler current = new CycleScheduler(true);
		current.schedule(new CycleScheduler.Runnable() {
			@Override
			public void run(Object context) {
				try {
					Thread.sleep(period);
				} catch (InterruptedException e) {
					// An interrupt during the wait ends the loop for good instead of flushing
					// early.
					current.cancel();
					return;
				}
				// stop may be called during the sleep; this check keeps a cancelled loop from
				// flushing once more.
				if (current.isCanceled())
					return;
				ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
				if (app.isChattingWith(taskId))
					app.onNewChattingMessage();
				flush();
			}
		}, 0, null);
		scheduler = current;
	}

	public void flush() {
		// Errors are only logged; a throw escaping run would end the scheduler thread and with it
		// the periodic loop.
		try {
			chattingMessageManager.store();
			ChattingMessages messages = chattingMessageManager.getChattingMessages();
			// A chat with no messages leaves the task list's last message as it was.
			if (messages != null && messages.getLastMessage() != null)
				chattingMessageManagers.updateLastMessage(taskId, messages.getLastMessage());
		} catch (Exception e) {
			Log.e(TAG, "flush chatting " + taskId + " of " + userId + " failed", e);
		}
	}

	public void stop() {
		if (scheduler != null) {
			scheduler.cancel();
			scheduler = null;
		}
	}
}
