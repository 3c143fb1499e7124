/*
 * Plain data holder for a sticker sent in chat, carrying the sticker group id and the image name.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * 聊天中发送的贴图：贴图组 id 和图片名
 */
public class Sticker {
	String id;
	String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
