/*
 * Bean for one chat message: id, kind, direction, text, a second count, sticker, sender id, name
 * and avatar, and post time.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;

/**
 * 一条聊天消息：type 0 文字/表情，1 图片，2 语音；dir 0 为我发的，1 为对方发的
 */
public class MpMessageBvo {

	/**
	 * A long, unlike the string ids in most other beans here.
	 */
	long id;
	int type;
	int dir;
	String message;
	/**
	 * An int kept for every message kind; the class does not check it against type.
	 */
	int second;
	/**
	 * Null unless set; type and sticker are not tied together here.
	 */
	Sticker sticker;
	String userId;
	String name;
	String avatar;
	/**
	 * A long kept as sent; this class does no conversion.
	 */
	long postTime;

	public MpMessageBvo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public Sticker getSticker() {
		return sticker;
	}

	public void setSticker(Sticker sticker) {
		this.sticker = sticker;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getPostTime() {
		return postTime;
	}

	public void setPostTime(long postTime) {
		this.postTime = postTime;
	}
}
