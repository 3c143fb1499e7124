/*
 * Extends the message value object with a task id, a send result and a posting flag. One
 * constructor copies a received message field by field. The other builds an outgoing message that
 * starts marked as posting.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;

/**
 * 会话中的一条消息。未发送成功的消息 id 为 -1，message 为本地文件或文字
 */
public class ChattingMessage extends MpMessageBvo {
	String taskid;
	/**
	 * 发送结果，0 为成功
	 */
	int result;
	boolean posting;

	public ChattingMessage() {
	}

	public ChattingMessage(String taskid, MpMessageBvo bvo) {
		this.taskid = taskid;
		// Copies each field through its setter, leaving result at 0 and posting false.
		setId(bvo.getId());
		setType(bvo.getType());
		setDir(bvo.getDir());
		setMessage(bvo.getMessage());
		setSecond(bvo.getSecond());
		setSticker(bvo.getSticker());
		setUserId(bvo.getUserId());
		setName(bvo.getName());
		setAvatar(bvo.getAvatar());
		setPostTime(bvo.getPostTime());
	}

	/**
	 * 本地正在发送的消息
	 */
	public ChattingMessage(String taskid, int type, String message, int second, Sticker sticker) {
		this.taskid = taskid;
		this.posting = true;
		// Id -1 marks the message as not yet sent, and the post time comes from the local clock in
		// milliseconds. dir, userId, name and avatar are left at their defaults.
		setId(-1);
		setType(type);
		setMessage(message);
		setSecond(second);
		setSticker(sticker);
		setPostTime(System.currentTimeMillis());
	}

	/**
	 * 显示在提示和会话列表中的文字
	 */
	public String getTextMessage() {
		switch (getType()) {
		case 0:
			// Type 0 shows the text unless a sticker is set. Types 1 and 2 show fixed labels, and
			// any other type shows an empty string.
			return getSticker() == null ? getMessage() : "[表情]";
		case 1:
			return "[图片]";
		case 2:
			return "[语音]";
		default:
			return "";
		}
	}

	public String getTaskid() {
		return taskid;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public boolean isPosting() {
		return posting;
	}

	public void setPosting(boolean posting) {
		this.posting = posting;
	}
}
