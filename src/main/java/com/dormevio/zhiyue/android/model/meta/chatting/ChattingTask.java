/*
 * Holds a conversation summary: id, type number, name, avatar, last message text, time, unread
 * count and push flag. Only message, time, count and push have setters.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * 一个会话：与一个用户、一个群或管理员
 */
public class ChattingTask {

	public enum TaskType {
		USER, GROUP, ADMIN
	}

	String id;
	/**
	 * TaskType 的序号
	 */
	int type;
	String name;
	String avatar;
	/**
	 * 最后一条消息
	 */
	String message;
	long time;
	/**
	 * 未读消息数
	 */
	int count;
	/**
	 * 1 接收推送，0 关闭
	 */
	int push;

	/**
	 * Maps the stored number by ordinal: 0 USER, 1 GROUP, 2 ADMIN. Any other value, such as -1 or
	 * 3, falls back to USER, and reordering the enum changes the mapping.
	 */
	public static TaskType taskType(int type) {
		if (type >= 0 && type < TaskType.values().length) {
			return TaskType.values()[type];
		}
		return TaskType.USER;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}
}
