/*
 * Drives the message list of one chat task for one user. It takes the task's
 * ChattingMessageManager from the app model, then either shows the cached messages at once or
 * loads the first page with ChattingMessageStartup, and binds the messages to a
 * ChattingMessageAdapter. New messages arrive through the app's setChattingWith registration and
 * RealtimeChatting, and a Handler refreshes the adapter. Sends go through ChattingMassagePoster
 * with the shared postCallback, and scrolling to the top pages in older messages.
 * ChattingMessageFlush is started in the constructor and flushed after changes; stopChatting
 * flushes it once more and stops it.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageUserManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMessageStartup;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;

import java.util.List;

public class ChattingListViewController {

	final Activity context;
	final ListView msgList;
	final ChattingMessageAdapter msgListAdapter;

	RealtimeChatting realtimeChatting;
	ChattingMessageFlush chattingMessageFlush;
	final ChattingMessageManager chattingMessageManager;
	final ZhiyueScopedImageFetcher scopedImageFetcher;

	ChattingMassagePoster poster;

	final String taskId;
	static final String TAG = "ChattingListViewController";

	final String userId;
	ChattingMessageStartup startupTask;

	/**
	 * Set when a server-side removal succeeds or when onActivityResult clears the chat; read by
	 * hasDeleted.
	 */
	boolean deleted = false;

	/**
	 * Guards loadOldChattingMessage against overlapping requests, because onScroll keeps firing
	 * while the top row is visible.
	 */
	boolean loadingOld = false;

	/**
	 * Called by the message dialog to remove a message. The removal is sent to the server through
	 * MpAsyncTask; only a non-null result with code 0 removes the id from the local list, flushes,
	 * and marks the chat as deleted.
	 */
	MessageDialog.MessageActionCallback messageDialogActionCallback = new MessageDialog.MessageActionCallback() {
		@Override
		public void onMessageRemoved(final long msgId) {
			ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
			new MpAsyncTask(app.getZhiyueModel()).remove(msgId + "",
					new MpAsyncTask.Callback() {

						@Override
						public void onBegin() {
						}

						@Override
						public void handle(Exception e, ActionMessage result) {
							if (e != null) {
								Notice.noticeException(context, e);
							} else if (result == null) {
								Notice.notice(context,
										context.getString(R.string.action_fail));
							} else if (result.getCode() != 0) {
								Notice.notice(context, context
										.getString(R.string.action_fail)
										+ ":"
										+ result.getMessage());
							} else {
								ChattingMessages chattingMessages = chattingMessageManager
										.getChattingMessages();
								if (chattingMessages != null) {
									chattingMessages.remove(msgId);
									chattingMessageFlush.flush();
								}
								deleted = true;
							}
						}
					});

			// Runs as soon as the removal request is started, before handle is called.
			msgListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Shared by every post method and by the message dialog. Each finished post first refreshes
	 * the list. A returned message then also becomes the task's last message in the per-user
	 * managers, and the app is told that the task list changed.
	 */
	ChattingMassagePoster.Callback postCallback = new ChattingMassagePoster.Callback() {

		@Override
		public void onPostFinished(ChattingMessage message, Exception e) {
			onUpdate();

			if (message != null) {
				// 更新任务列表显示的最后一条消息
				ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();

				ChattingMessageUserManager cmum = app.getZhiyueModel()
						.getChattingMessageManagers();
				ChattingMessageManagers cmm = cmum.getManagers(userId);

				cmm.updateLastMessage(taskId, message);

				app.onChattingTaskListChanged();

				if (message.getResult() != 0) {
					// Non-zero result: show the server's message
					ViewUtils.hideSoftInputMode(msgList, context, true);
					Notice.notice(context, message.getMessage());
				}
			} else {
				// In this branch message is always null, so the failure is always traced with the
				// "unkown" label.
				ZhiyueEventTrace.chattingMsgPostFailed(message != null ? ""
						+ message.getType() : "unkown");
				Notice.notice(context, "消息发送失败");
			}
		}

		private String genReasonText(ChattingMessage message) {
			message.getResult();
			return "";
		}

		@Override
		public void onAddFackMessage(ChattingMessage message) {
			onUpdate();
		}

		private void onUpdate() {
			onDataSetChanged();
		}
	};

	/**
	 * The refresh is handed to newMessageHandler rather than done here, so notifyDataSetChanged
	 * runs on the looper thread that created this controller. The in-app notification is shown
	 * only while app.isAppInUse() is true.
	 */
	RealtimeChatting.NewMessageReceiver newMessageReceiver = new RealtimeChatting.NewMessageReceiver() {
		@Override
		public void onNewMessage(int count) {
			Log.d(TAG, "onNewMessage");
			newMessageHandler.sendEmptyMessage(0);

			ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
			if (app.isAppInUse()) {
				ZhiyueNotification.notifyInApp(context, app.getUserSettings());
			}
		}
	};

	Handler newMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "onNewMessage handleMessage");
			onDataSetChanged();
		}
	};

	/**
	 * Order matters here. The message manager must exist before the flush, RealtimeChatting and
	 * the poster are built, and realtimeChatting must be assigned before onActivityResume
	 * registers a listener that uses it. msgListAdapter is assigned near the end, so the startup
	 * callback, which uses it, must not run before the constructor returns.
	 */
	public ChattingListViewController(String userId, String taskId,
			String title, int taskType, final Activity context,
			ListView msgList, final TextView backNotice,
			final ProgressBar headerProgressBar, AudioPlayMap audioPlayMap,
			boolean viewRestored) {
		this.userId = userId;
		this.context = context;
		this.msgList = msgList;
		this.taskId = taskId;

		new MenuSetter(context).initSlidingMenu(0);

		ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
		scopedImageFetcher = app.createScopedImageFetcher();

		ChattingMessageUserManager cmum = app.getZhiyueModel()
				.getChattingMessageManagers();
		ChattingMessageManagers cmm = cmum.getManagers(userId);
		chattingMessageManager = cmm.grabMessageManager(taskId);

		chattingMessageFlush = new ChattingMessageFlush(cmm,
				chattingMessageManager, this.context, userId, taskId);
		chattingMessageFlush.start(20 * 1000);

		realtimeChatting = new RealtimeChatting(chattingMessageManager, taskId);
		onActivityResume(app);

		poster = new ChattingMassagePoster(chattingMessageManager);

		// msgListAdapter
		ChattingMessages chattingMessages;
		List<ChattingMessage> messages = null;

		ChattingTask.TaskType chattingType = ChattingTask.taskType(taskType);
		displayNotice(app, context, backNotice, chattingType);

		chattingMessages = chattingMessageManager.getChattingMessages();

		// The header spinner stays visible only while no cached message list exists; when one
		// exists, its messages seed the adapter directly.
		headerProgressBar.setVisibility(View.VISIBLE);
		if (chattingMessages != null) {
			messages = chattingMessages.getMessages();
			headerProgressBar.setVisibility(View.INVISIBLE);
		}

		// A restored view that already has cached messages skips the load. Otherwise the first
		// page is fetched from the cursor returned by getMpListNext, with 20 passed as the count.
		if (viewRestored && chattingMessages != null) {

		} else {
			// load
			String next = app.getMpListNext(userId, taskId);
			startupTask = new ChattingMessageStartup(chattingMessageManager,
					next, 20, userId);
			startupTask.setCallback(new ChattingMessageStartup.Callback() {
				@Override
				public void handle(ChattingMessages chattingMessages,
						int newMessageCount, Exception e) {
					if (chattingMessages != null) {
						if (chattingMessages.getLastSystemMessage() != null) {
							backNotice.setText(context
									.getString(R.string.admin_notice)
									+ chattingMessages
											.getLastSystemMessage()
											.getTextMessage());
							backNotice.setVisibility(View.VISIBLE);
						}

						if (chattingMessages.getMessages() != null) {
							msgListAdapter.resetMessages(chattingMessages
									.getMessages());
						}

						// New messages were fetched, so the task's badge is cleared and the
						// manager is flushed.
						if (newMessageCount > 0) {
							BadgeBroadcast.clearChattingTask(context, taskId);
							chattingMessageFlush.flush();
						}
					} else {
						Notice.notice(context, "获取数据失败");
					}
					headerProgressBar.setVisibility(View.INVISIBLE);
				}
			});
			startupTask.execute();
		}

		// msgListAdapter
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		MessageDialog messageDialog = new MessageDialog(context, poster,
				postCallback);

		String imageDir = app.getSystemManager().getAppImageDir()
				.getAbsolutePath();

		msgListAdapter = new ChattingMessageAdapter(this.context,
				messageDialogActionCallback, chattingType, mInflater,
				scopedImageFetcher, messages, messageDialog, imageDir,
				audioPlayMap);
		User me = app.getZhiyueModel().getUser();
		if (me != null)
			msgListAdapter.setAvatar(me.getAvatar());
		msgList.setAdapter(msgListAdapter);
		msgList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView v, int first, int visibleCount,
					int total) {
				// Loads older messages only when the top row is visible, the list has more rows
				// than fit on screen, and it holds fewer than 500 rows. For example, total 30,
				// visible 10, first 0 triggers a load; total 8, visible 8 does not.
				if (first == 0 && total > 0 && visibleCount > 0
						&& total > visibleCount && total < 500) {
					loadOldChattingMessage(headerProgressBar);
				}
			}
		});
	}

	/**
	 * Registers this task with the app as the current chat. Each new-message signal makes
	 * RealtimeChatting load messages and report them to newMessageReceiver.
	 */
	public void onActivityResume(ZhiyueApplication app) {
		app.setChattingWith(taskId, new RealtimeChatting.NewMessageListener() {
			@Override
			public void onNewMessage() {
				realtimeChatting.loadChattingMessage(newMessageReceiver);
			}
		});
	}

	public void loadOldChattingMessage(final ProgressBar headerProgressBar) {
		ChattingMessages chattingMessages = chattingMessageManager
				.getChattingMessages();
		// The chat must already have a message list, no older-page request may be running, and the
		// list must hold messages before a request is started.
		if (chattingMessages == null)
			// 无初次mplist刷新的chatting消息列表，则本次无需【加载以往消息】
			return;

		if (loadingOld)
			return;

		if (chattingMessages.getMessages() == null)
			return;

		loadingOld = true;

		// The cursor is the id of the oldest loaded message, at index 0; the list's prev value is
		// used only when the list is empty. For example, with messages 105, 106 and so on, end is
		// "105".
		String end = chattingMessages.getPrev();
		if (chattingMessages.getMessages().size() > 0)
			end = chattingMessages.getMessages().get(0).getId() + "";

		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplication();
		final ZhiyueModel zhiyueModel = app.getZhiyueModel();
		new MpAsyncTask(zhiyueModel).getChatingMessages(
				chattingMessageManager, userId, end, null,
				new MpAsyncTask.MessageCallback() {

					@Override
					public void onBegin() {
						headerProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, int count) {
						if (e != null) {
							loadingOld = false;
							e.printStackTrace();
							Notice.notice(context, R.string.chatting_message_fail);
							headerProgressBar.setVisibility(View.INVISIBLE);
						} else if (count == 0) {
							Notice.notice(context,
									R.string.chatting_message_no);
							headerProgressBar.setVisibility(View.INVISIBLE);
						} else {
							msgListAdapter.resetMessages(chattingMessageManager
									.getChattingMessages().getMessages());
							// After the reset, count older messages sit above the former top row,
							// so selecting index count keeps that row in view. For example, 15
							// loaded messages move the selection to row 15. The selection is
							// applied after a 200 ms delay.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									msgList.setSelection(count);
									headerProgressBar
											.setVisibility(View.INVISIBLE);
								}
							}, 200);
							loadingOld = false;
						}
					}
				});
	}

	/**
	 * Null when no message list has been loaded for the task.
	 */
	public ChattingMessage lastMessage() {
		ChattingMessages chattingMessages = chattingMessageManager
				.getChattingMessages();
		return chattingMessages == null ? null : chattingMessages
				.getLastMessage();
	}

	public void postAudio(String toPostAudioFile, int length) {
		poster.postAudio(taskId, toPostAudioFile, length, postCallback);
	}

	public void postText(String text) {
		poster.postText(taskId, text, postCallback);
	}

	public void postImage(String toPostImagePath, int orientation) {
		poster.postImage(taskId, toPostImagePath, orientation, postCallback);
	}

	public void postSticker(Sticker sticker) {
		poster.postSticker(taskId, sticker, postCallback);
	}

	private void displayNotice(final ZhiyueApplication app,
			final Activity context, final TextView backNotice,
			ChattingTask.TaskType chattingType) {
		ChattingMessage systemMessages = chattingMessageManager
				.getSystemMessages();
		// USER tasks show the deletion notice only on the first visit, which is then recorded in
		// user settings. GROUP tasks show the latest system message if there is one, and every
		// other type hides the notice.
		switch (chattingType) {
		case USER:
			if (app.getUserSettings().isTaskVisit(taskId)) {
				backNotice.setVisibility(View.GONE);
			} else {
				app.getUserSettings().setTaskVisit(taskId);
				backNotice.setText(R.string.admin_notice_del);
				backNotice.setVisibility(View.VISIBLE);
			}
			break;
		case GROUP:
			if (systemMessages != null) {
				backNotice.setText(context.getString(R.string.admin_notice)
						+ systemMessages.getTextMessage());
				backNotice.setVisibility(View.VISIBLE);
			} else {
				backNotice.setVisibility(View.GONE);
			}
			break;
		default:
			backNotice.setVisibility(View.GONE);
			break;
		}
	}

	void onDataSetChanged() {
		msgListAdapter.notifyDataSetChanged();
	}

	/**
	 * Only RESULT_OK acts: it clears the shown messages, marks the chat deleted and flushes. The
	 * request code is not checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			msgListAdapter.clearMessages();
			deleted = true;
			chattingMessageFlush.flush();
			break;
		case Activity.RESULT_CANCELED:
			break;
		default:
			break;
		}
	}

	/**
	 * Flushes one last time before the flusher is stopped.
	 */
	public void stopChatting() {
		chattingMessageFlush.flush();
		chattingMessageFlush.stop();
	}

	/**
	 * True once the constructor has finished, because realtimeChatting is assigned there and never
	 * cleared in this class.
	 */
	public boolean isChatting() {
		return realtimeChatting != null;
	}

	public boolean hasDeleted() {
		return deleted;
	}

}
