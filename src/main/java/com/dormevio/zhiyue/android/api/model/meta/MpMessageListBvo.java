package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 一页聊天消息，从旧到新；prev 是更早一页的起点（"-1" 为没有更早的），next 是最新一条的 id，system 是群公告
 */
public class MpMessageListBvo {

	List<MpMessageBvo> items;
	String prev;
	String next;
	MpMessageBvo system;

	public MpMessageListBvo() {
	}

	public List<MpMessageBvo> getItems() {
		return items;
	}

	public void setItems(List<MpMessageBvo> items) {
		this.items = items;
	}

	public String getPrev() {
		return prev;
	}

	public void setPrev(String prev) {
		this.prev = prev;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public MpMessageBvo getSystem() {
		return system;
	}

	public void setSystem(MpMessageBvo system) {
		this.system = system;
	}
}
