/*
 * One page of messages; next is a primitive long, so a missing value reads as 0.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.util.List;

/**
 * 发给我的消息，next 为 -1 时没有更多
 */
public class Message2MeListBvo {
	List<Message2Me> items;
	long next;

	public List<Message2Me> getItems() {
		return items;
	}

	public long getNext() {
		return next;
	}
}
