/*
 * Builds a list dialog of actions for one chat message. create takes the entry at position in
 * items and returns null if it is not a ChattingMessage. Otherwise it offers remove and cancel,
 * adds copy for type 0 messages, and adds retry for a message that is neither posting nor has an
 * id. The clicked index is looked up in the same action list the labels were built from, so labels
 * and behaviour stay in step.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.system.ClipboardManager;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 对消息对话框
 * 
 * 
 */
public class MessageDialog {

	final Context context;
	final ChattingMassagePoster msgPoster;
	/**
	 * Passed to the poster when a failed message is retried, so the caller hears the outcome of
	 * the resend.
	 */
	final ChattingMassagePoster.Callback postCallback;

	public MessageDialog(final Context context,
			final ChattingMassagePoster msgPoster,
			final ChattingMassagePoster.Callback callback) {
		super();
		this.context = context;
		this.msgPoster = msgPoster;
		this.postCallback = callback;
	}

	/**
	 * items and messages are separate lists: remove deletes from items by index and from messages
	 * by equality, and both must hold the message for the two to stay in step.
	 */
	public Dialog create(final List items, final int position,
			final List<ChattingMessage> messages,
			final MessageActionCallback messageActionCallback) {
		Object object = items.get(position);
		if (!(object instanceof ChattingMessage))
			return null;
		final ChattingMessage chattingMessage = (ChattingMessage) object;

		// The capacity of 4 matches the most actions a message can get: remove, copy, retry and
		// cancel.
		final ArrayList<Action> actions = new ArrayList<Action>(4);
		actions.add(ACTION_REMOVE);
		// only text messages can be copied
		if (chattingMessage.getType() == 0) {
			actions.add(ACTION_COPY);
		}
		// a message that is not posting and has no id failed to post
		if (!chattingMessage.isPosting()
				&& chattingMessage.getId() == -1L)
			actions.add(ACTION_RETRY);
		actions.add(ACTION_CANCEL);

		return CuttListDialog.createDialog(
				context,
				(LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				"操作本条消息",
				createConverter(actions),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						// Indexes follow the order actions were added; for a failed non-text
						// message the list is remove, retry, cancel, so item 1 is RETRY.
						Action action = actions.get(item);
						switch (action.action) {
						case REMOVE:
							// items is a raw List and position is an int, so this removes by index
							// rather than by value.
							items.remove(position);
							messages.remove(chattingMessage);
							if (messageActionCallback != null) {
								// The id is read after removal; for a message that never posted it
								// is -1.
								messageActionCallback.onMessageRemoved(chattingMessage.getId());
							}
							dialog.dismiss();
							break;
						case RETRY:
							msgPoster.retry(chattingMessage, postCallback);
							dialog.dismiss();
							break;
						case COPY:
							new ClipboardManager(context)
									.copy(chattingMessage.getMessage());
							Notice.notice(context, R.string.copy_success);
							dialog.dismiss();
							break;
						// CANCEL lands here and only closes the dialog.
						default:
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * Labels come out in the same order as actions, which keeps the dialog's item index valid for
	 * actions.get in the click handler.
	 */
	private static CharSequence[] createConverter(final List<Action> actions) {
		final CharSequence[] dt = new CharSequence[actions.size()];
		for (int i = 0; i < dt.length; i++) {
			Action action = actions.get(i);
			dt[i] = action.desc;
		}
		return dt;
	}

	/**
	 * These four instances are shared by every dialog; create only puts references to them into
	 * each new list.
	 */
	private static Action ACTION_REMOVE = new Action("删除", ActionType.REMOVE);

	private static Action ACTION_COPY = new Action("复制", ActionType.COPY);

	private static Action ACTION_RETRY = new Action("重试", ActionType.RETRY);

	private static Action ACTION_CANCEL = new Action("取消", ActionType.CANCEL);

	private static class Action {

		final String desc;
		final ActionType action;

		private Action(String desc, ActionType action) {
			super();
			this.desc = desc;
			this.action = action;
		}

	}

	private enum ActionType {
		REMOVE, COPY, RETRY, CANCEL;
	}

	public static interface MessageActionCallback {

		public void onMessageRemoved(long id);
	}
}
