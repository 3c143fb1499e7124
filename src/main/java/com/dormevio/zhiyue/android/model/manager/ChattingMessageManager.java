/*
 * Keeps the message list of one conversation (taskId) for one user. loadNew appends messages after
 * the newest server-numbered one, loadOld puts a page in front, and store writes the list back
 * through the API. Sending takes two steps: addPostingMessage puts a placeholder at the end of the
 * list, then a post method uploads it and posted either swaps in the server's copy or marks the
 * placeholder failed. Incoming items with dir 2 are kept aside as the latest system message.
 * Shared state is changed under the instance monitor, while network calls run outside it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 一个会话的消息：取新的、取以前的、发送。dir 为 2 的是系统消息，不放在消息列表里
 */
public class ChattingMessageManager {

	/**
	 * Direction value of a system message; toMessages routes such items to systemMessages instead
	 * of the list.
	 */
	private static final int DIR_SYSTEM = 2;

	final ZhiyueApi api;
	final QiniuUploadManager qiniuUploadManager;
	final String audioDir;
	final String imgDir;
	final String userId;
	final String taskId;

	/**
	 * Null until the first load or the first placeholder. After every load it carries the current
	 * system message.
	 */
	ChattingMessages chattingMessages;
	/**
	 * Holds only the latest system message seen; each later one from toMessages replaces it.
	 */
	ChattingMessage systemMessages;

	public ChattingMessageManager(ZhiyueApi api, QiniuUploadManager qiniuUploadManager, String audioDir,
			String imgDir, String userId, String taskId) {
		this.api = api;
		this.qiniuUploadManager = qiniuUploadManager;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
		this.userId = userId;
		this.taskId = taskId;
	}

	public synchronized ChattingMessages getChattingMessages() {
		return chattingMessages;
	}

	public synchronized ChattingMessage getSystemMessages() {
		return systemMessages;
	}

	/**
	 * 取最新的消息，接在已有消息后面；还没有消息时取第一页
	 * 
	 * @return 新消息条数
	 */
	public int loadNew(ExcuteType excuteType, int size) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// The anchor is the newest message with a positive id. A null anchor (no list, or only
		// unsent placeholders) asks for the first page.
		String after = lastId();
		MpMessageListBvo list = api.getMpList(excuteType, null, after, size, userId, taskId);
		List<ChattingMessage> messages = toMessages(list);
		synchronized (this) {
			if (chattingMessages == null) {
				// On the first load, prev is the id of the first message in the page, for example
				// "40" for a page 40, 41, 42. An empty page gives a null prev.
				chattingMessages = new ChattingMessages(messages, messages.isEmpty() ? null : ""
						+ messages.get(0).getId());
			} else {
				// Later pages are appended at the end, after any placeholders still waiting there.
				chattingMessages.getMessages().addAll(messages);
			}
			chattingMessages.setLastSystemMessage(systemMessages);
		}
		return messages.size();
	}

	/**
	 * 取 end 之前的消息，放在已有消息前面
	 * 
	 * @return 取到的条数
	 */
	public int loadOld(String end, int size) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// Always remote. end goes where loadNew passes null, and the after slot is null.
		MpMessageListBvo list = api.getMpList(ExcuteType.REMOTE_ONLY, end, null, size, userId, taskId);
		List<ChattingMessage> messages = toMessages(list);
		synchronized (this) {
			if (chattingMessages == null) {
				chattingMessages = new ChattingMessages(messages, null);
			} else {
				chattingMessages.getMessages().addAll(0, messages);
			}
			// prev moves only on a non-empty page, so after an empty page a repeated call with the
			// same end sends the same request.
			if (!messages.isEmpty())
				chattingMessages.setPrev("" + messages.get(0).getId());
			chattingMessages.setLastSystemMessage(systemMessages);
		}
		return messages.size();
	}

	/**
	 * 把已收发的消息（连同系统消息）存到本地，下次打开会话先显示
	 */
	public void store() throws IOException, JsonFormaterException {
		// The items are copied under the lock and written outside it. The system message goes
		// first. Messages with an id of 0 or below are unsent placeholders and are left out.
		MpMessageListBvo list = new MpMessageListBvo();
		List<MpMessageBvo> items = new ArrayList<MpMessageBvo>();
		synchronized (this) {
			if (chattingMessages == null)
				return;
			if (systemMessages != null)
				items.add(systemMessages);
			for (ChattingMessage message : chattingMessages.getMessages()) {
				if (message.getId() > 0)
					items.add(message);
			}
		}
		list.setItems(items);
		api.storeMpList(taskId, list, userId);
	}

	/**
	 * 先在列表里放一条正在发送的消息
	 */
	public synchronized ChattingMessage addPostingMessage(int type, String message, int second, Sticker sticker) {
		// The placeholder carries no server id yet, so lastId and store skip it until posted
		// replaces it.
		ChattingMessage posting = new ChattingMessage(taskId, type, message, second, sticker);
		if (chattingMessages == null)
			chattingMessages = new ChattingMessages(new ArrayList<ChattingMessage>(), null);
		chattingMessages.getMessages().add(posting);
		return posting;
	}

	public ChattingMessage postText(ChattingMessage posting) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		// lastId sends the newest numbered message id along with the text.
		return posted(posting, api.uploadMpText(posting.getMessage(), lastId(), taskId));
	}

	public ChattingMessage postSticker(ChattingMessage posting) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		return posted(posting, api.uploadMpSticker(lastId(), taskId, posting.getSticker()));
	}

	public ChattingMessage postAudio(ChattingMessage posting) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		return posted(posting, api.uploadMpAudio(posting.getMessage(), posting.getSecond(), lastId(), taskId));
	}

	/**
	 * 图片先传到图片服务器，再把图片 id 发到会话里
	 */
	public ChattingMessage postImage(ChattingMessage posting, int rotate) throws HttpException, DataParserException {
		// A null upload result or a non-zero code counts as failure. posted(null) then marks the
		// placeholder failed, and null is returned without calling the message API.
		ActionMessage upload = qiniuUploadManager.upload(posting.getMessage(), rotate);
		if (upload == null || upload.getCode() != 0) {
			posted(posting, null);
			return null;
		}
		return posted(posting, api.uploadMpImage(upload.getMessage(), lastId(), taskId));
	}

	/**
	 * Clears the posting flag in both cases. With no reply, the placeholder stays in the list with
	 * result -1. Otherwise the reply replaces the placeholder at its index, or is appended if the
	 * placeholder is no longer in the list. This needs chattingMessages to be set, as it is once
	 * addPostingMessage has run.
	 */
	private synchronized ChattingMessage posted(ChattingMessage posting, MpMessageBvo bvo) {
		posting.setPosting(false);
		if (bvo == null) {
			posting.setResult(-1);
			return null;
		}
		ChattingMessage message = new ChattingMessage(taskId, bvo);
		List<ChattingMessage> messages = chattingMessages.getMessages();
		int index = messages.indexOf(posting);
		if (index >= 0)
			messages.set(index, message);
		else
			messages.add(message);
		return message;
	}

	private synchronized String lastId() {
		if (chattingMessages == null || chattingMessages.getMessages() == null)
			return null;
		List<ChattingMessage> messages = chattingMessages.getMessages();
		// Scans from the end so the newest numbered message wins, skipping placeholders with an id
		// of 0 or below.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).getId() > 0)
				return "" + messages.get(i).getId();
		}
		return null;
	}

	/**
	 * A null list or null items gives an empty list, never null.
	 */
	private List<ChattingMessage> toMessages(MpMessageListBvo list) {
		List<ChattingMessage> messages = new ArrayList<ChattingMessage>();
		if (list == null || list.getItems() == null)
			return messages;
		for (MpMessageBvo bvo : list.getItems()) {
			ChattingMessage message = new ChattingMessage(taskId, bvo);
			if (bvo.getDir() == DIR_SYSTEM) {
				synchronized (this) {
					systemMessages = message;
				}
			} else {
				messages.add(message);
			}
		}
		return messages;
	}
}
