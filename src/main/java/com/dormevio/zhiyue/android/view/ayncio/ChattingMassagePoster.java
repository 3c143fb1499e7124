/*
 * Sends chat messages of four kinds through a ChattingMessageManager. Each post first creates a
 * posting message in the manager, flags it as posting and shows it through onAddFackMessage. It
 * then sends the message in an AsyncTask. onPostFinished later receives the sent message, or null
 * together with the exception. A failed message can be handed to retry, which runs the same flow
 * again.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * 发聊天消息：先把消息放进对话显示为正在发送，再在后台发出；失败的留在对话里可以重发
 */
public class ChattingMassagePoster {

	static final String TAG = "ChattingMassagePoster";

	public static interface Callback {
		/** message 为空时发送失败 */
		public void onPostFinished(ChattingMessage message, Exception e);

		public void onAddFackMessage(ChattingMessage message);
	}

	final ChattingMessageManager chattingMessageManager;

	public ChattingMassagePoster(ChattingMessageManager chattingMessageManager) {
		this.chattingMessageManager = chattingMessageManager;
	}

	public void postText(String taskId, String text, Callback callback) {
		// The first argument is the type code that send switches on; text takes the default branch
		// there.
		post(chattingMessageManager.addPostingMessage(0, text, 0, null), callback);
	}

	public void postSticker(String taskId, Sticker sticker, Callback callback) {
		// A sticker carries empty text and is told apart from plain text in send by its non-null
		// sticker.
		post(chattingMessageManager.addPostingMessage(0, "", 0, sticker), callback);
	}

	public void postImage(String taskId, String imagePath, int orientation, Callback callback) {
		post(chattingMessageManager.addPostingMessage(1, imagePath, orientation, null), callback);
	}

	public void postAudio(String taskId, String audioPath, int length, Callback callback) {
		post(chattingMessageManager.addPostingMessage(2, audioPath, length, null), callback);
	}

	/** 重发一条发送失败的消息 */
	public void retry(ChattingMessage message, Callback callback) {
		// The message already sits in the conversation, yet onAddFackMessage is still called again
		// for it.
		post(message, callback);
	}

	private void post(final ChattingMessage posting, final Callback callback) {
		// Flagged before the callback sees it, so the listener gets the message already marked as
		// posting.
		posting.setPosting(true);
		if (callback != null)
			callback.onAddFackMessage(posting);
		new AsyncTask<Void, Void, ChattingMessage>() {
			Exception e;

			@Override
			protected ChattingMessage doInBackground(Void... params) {
				try {
					return send(posting);
				} catch (Exception e) {
					Log.e(TAG, "post chatting message failed", e);
					this.e = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ChattingMessage result) {
				if (callback != null)
					callback.onPostFinished(result, e);
			}
		}.execute();
	}

	private ChattingMessage send(ChattingMessage posting) throws Exception {
		// Type 1 goes to the image upload along with getSecond(), and type 2 goes to audio; any
		// other type is sent as text unless a sticker is attached.
		switch (posting.getType()) {
		case 1:
			return chattingMessageManager.postImage(posting, posting.getSecond());
		case 2:
			return chattingMessageManager.postAudio(posting);
		default:
			return posting.getSticker() != null ? chattingMessageManager.postSticker(posting)
					: chattingMessageManager.postText(posting);
		}
	}
}
