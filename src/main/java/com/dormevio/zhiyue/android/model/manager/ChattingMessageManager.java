package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.service.draft.SyncImageUploader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 一个对话的消息：本地存的、新收到的、更早的和正在发的
 */
public class ChattingMessageManager {

	final ZhiyueApi api;
	final QiniuUploadManager qiniuUploadManager;
	final String imgDir;
	final String userId;
	final String taskId;

	ChattingMessages chattingMessages;

	public ChattingMessageManager(ZhiyueApi api, QiniuUploadManager qiniuUploadManager, String imgDir, String userId,
			String taskId) {
		this.api = api;
		this.qiniuUploadManager = qiniuUploadManager;
		this.imgDir = imgDir;
		this.userId = userId;
		this.taskId = taskId;
	}

	public String getTaskId() {
		return taskId;
	}

	public synchronized ChattingMessages getChattingMessages() {
		return chattingMessages;
	}

	public synchronized ChattingMessage getSystemMessages() {
		return chattingMessages == null ? null : chattingMessages.getLastSystemMessage();
	}

	/**
	 * 打开对话：先读本地存的消息，再取 next（没有时取本地最后一条）之后的新消息
	 * 
	 * @return 新消息条数
	 */
	public int loadStartup(String next, int size) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		if (getChattingMessages() == null) {
			MpMessageListBvo local = api.getMpList(ExcuteType.LOCAL, null, null, size, userId, taskId);
			synchronized (this) {
				if (local != null && chattingMessages == null)
					chattingMessages = new ChattingMessages(local);
			}
		}
		return loadNew(next != null ? next : lastId(), size);
	}

	/**
	 * 取最后一条之后的新消息，接到后面
	 * 
	 * @return 新消息条数
	 */
	public int loadNew(int size) throws NetworkUnusableException, IOException, HttpException, DataParserException {
		return loadNew(lastId(), size);
	}

	private int loadNew(String after, int size) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		int count = 0;
		while (true) {
			MpMessageListBvo page = api.getMpList(ExcuteType.REMOTE_ONLY, null, after, size, userId, taskId);
			int got = page == null || page.getItems() == null ? 0 : page.getItems().size();
			synchronized (this) {
				if (chattingMessages == null) {
					if (page == null)
						return 0;
					chattingMessages = new ChattingMessages(page);
					return got;
				}
				if (page != null && page.getSystem() != null)
					chattingMessages.setLastSystemMessage(new ChattingMessage(page.getSystem()));
				for (int i = 0; i < got; i++)
					count += append(page.getItems().get(i)) ? 1 : 0;
			}
			if (got < size)
				return count;
			after = lastId();
		}
	}

	/**
	 * 取 end 之前更早的一页，放到前面
	 * 
	 * @return 取到的条数
	 */
	public int loadOld(String end, int size) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		MpMessageListBvo page = api.getMpList(ExcuteType.REMOTE_ONLY, end, null, size, userId, taskId);
		if (page == null || page.getItems() == null)
			return 0;
		synchronized (this) {
			if (chattingMessages == null)
				return 0;
			List<ChattingMessage> messages = chattingMessages.getMessages();
			List<MpMessageBvo> items = page.getItems();
			for (int i = items.size() - 1; i >= 0; i--)
				messages.add(0, new ChattingMessage(items.get(i)));
			chattingMessages.setPrev(page.getPrev());
			return items.size();
		}
	}

	private boolean append(MpMessageBvo item) {
		for (ChattingMessage message : chattingMessages.getMessages()) {
			if (message.getId() == item.getId())
				return false;
		}
		chattingMessages.getMessages().add(new ChattingMessage(item));
		return true;
	}

	private synchronized String lastId() {
		if (chattingMessages == null)
			return null;
		List<ChattingMessage> messages = chattingMessages.getMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).getId() != -1)
				return "" + messages.get(i).getId();
		}
		return null;
	}

	/** 存到本地，下次打开先显示 */
	public void store() throws IOException, JsonFormaterException {
		MpMessageListBvo list;
		synchronized (this) {
			if (chattingMessages == null)
				return;
			list = chattingMessages.toMpMessageListBvo();
		}
		api.storeMpList(taskId, list, userId);
	}

	/** 我要发的消息先放到列表里，显示为正在发送 */
	public synchronized ChattingMessage addFakeMessage(int type, String message, int second, Sticker sticker) {
		ChattingMessage fake = new ChattingMessage();
		fake.setId(-1);
		fake.setType(type);
		fake.setDir(0);
		fake.setMessage(message);
		fake.setSecond(second);
		fake.setSticker(sticker);
		fake.setUserId(userId);
		fake.setTaskid(taskId);
		fake.setPostTime(System.currentTimeMillis());
		fake.setPosting(true);
		if (chattingMessages == null)
			chattingMessages = new ChattingMessages(new MpMessageListBvo());
		chattingMessages.getMessages().add(fake);
		return fake;
	}

	/**
	 * 发出一条消息：文字、表情、图片（先传图）或语音
	 * 
	 * @return 服务器收下的消息；result 非 0 时没被接受
	 */
	public ChattingMessage post(ChattingMessage fake) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		synchronized (this) {
			fake.setPosting(true);
		}
		MpMessageBvo result = null;
		try {
			String after = lastId();
			switch (fake.getType()) {
			case 1:
				File compressed = SyncImageUploader.compressImage(imgDir, new File(fake.getMessage()));
				String path = compressed != null ? compressed.getAbsolutePath() : fake.getMessage();
				String imageId = qiniuUploadManager.upload(path, fake.getSecond()).getMessage();
				result = api.uploadMpImage(imageId, after, taskId);
				break;
			case 2:
				result = api.uploadMpAudio(fake.getMessage(), fake.getSecond(), after, taskId);
				break;
			default:
				result = fake.getSticker() != null ? api.uploadMpSticker(after, taskId, fake.getSticker())
						: api.uploadMpText(fake.getMessage(), after, taskId);
				break;
			}
		} finally {
			synchronized (this) {
				fake.setPosting(false);
				if (result != null && result.getResult() == 0) {
					fake.setId(result.getId());
					fake.setPostTime(result.getPostTime());
					fake.setMessage(result.getMessage());
					fake.setSecond(result.getSecond());
					fake.setName(result.getName());
					fake.setAvatar(result.getAvatar());
				}
			}
		}
		if (result == null)
			return null;
		return result.getResult() == 0 ? fake : new ChattingMessage(result);
	}
}
